/*
 * Connects CommunityLoginActivity's view fields and handlers to its layout. The constructor looks
 * up each required view by id and stores it in the activity. It wires the name and passcode edit
 * texts to text-change callbacks and the login button to a click callback. The private view and
 * watcher fields keep those references so that unbind can detach the same listeners and clear the
 * activity's fields. Unbind may run only once per binding.
 */
package com.twilio.video.app.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.twilio.video.app.R;

public class CommunityLoginActivity_ViewBinding implements Unbinder {
  private CommunityLoginActivity target;

  private View view7f0a0111;

  private TextWatcher view7f0a0111TextWatcher;

  private View view7f0a0112;

  private TextWatcher view7f0a0112TextWatcher;

  private View view7f0a0114;

  @UiThread
  public CommunityLoginActivity_ViewBinding(CommunityLoginActivity target) {
    // Searches the whole window through its decor view, so the activity's content view must
    // already be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityLoginActivity_ViewBinding(CommunityLoginActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws an exception naming the field if the id is absent or the view
    // has the wrong type, so a layout change breaks binding here rather than later with a null.
    target.progressBar =
        Utils.findRequiredViewAsType(
            source, R.id.community_login_screen_progressbar, "field 'progressBar'",
            ProgressBar.class);
    target.passcodeTextInputLayout =
        Utils.findRequiredViewAsType(
            source,
            R.id.community_login_screen_passcode,
            "field 'passcodeTextInputLayout'",
            TextInputLayout.class);
    view =
        Utils.findRequiredView(
            source, R.id.community_login_screen_name_edittext,
            "field 'nameEditText' and method 'onNameTextChanged'");
    target.nameEditText = Utils.castView(view, R.id.community_login_screen_name_edittext,
        "field 'nameEditText'", TextInputEditText.class);
    // Kept together with its watcher so that unbind can remove exactly this listener.
    view7f0a0111 = view;
    view7f0a0111TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards. The text is cast to Editable, and castParam fails with a
        // message naming both methods if it is not one.
        target.onNameTextChanged(Utils.castParam(s, "onTextChanged", 0, "onNameTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0111TextWatcher);
    view =
        Utils.findRequiredView(
            source, R.id.community_login_screen_passcode_edittext,
            "field 'passcodeEditText' and method 'onPasscodeTextChanged'");
    target.passcodeEditText = Utils.castView(view, R.id.community_login_screen_passcode_edittext,
        "field 'passcodeEditText'", TextInputEditText.class);
    view7f0a0112 = view;
    view7f0a0112TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasscodeTextChanged(Utils.castParam(s, "onTextChanged", 0, "onPasscodeTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0112TextWatcher);
    view =
        Utils.findRequiredView(
            source, R.id.community_login_screen_login_button,
            "field 'loginButton' and method 'onLoginButton'");
    target.loginButton = Utils.castView(view, R.id.community_login_screen_login_button,
        "field 'loginButton'", Button.class);
    view7f0a0114 = view;
    // The debouncing listener ignores further clicks until a reset posted to the main thread runs,
    // so a fast repeat tap does not call onLoginButton again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginButton(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    CommunityLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above and throw.
    this.target = null;

    target.progressBar = null;
    target.passcodeTextInputLayout = null;
    target.nameEditText = null;
    target.passcodeEditText = null;
    target.loginButton = null;

    ((TextView) view7f0a0111).removeTextChangedListener(view7f0a0111TextWatcher);
    // Removing the watchers and the click listener stops the views from calling into the activity
    // after its fields are cleared.
    view7f0a0111TextWatcher = null;
    view7f0a0111 = null;
    ((TextView) view7f0a0112).removeTextChangedListener(view7f0a0112TextWatcher);
    view7f0a0112TextWatcher = null;
    view7f0a0112 = null;
    view7f0a0114.setOnClickListener(null);
    view7f0a0114 = null;
  }
}
