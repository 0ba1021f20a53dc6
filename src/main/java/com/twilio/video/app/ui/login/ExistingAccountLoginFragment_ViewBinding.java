/*
 * Connects ExistingAccountLoginFragment's email and password fields and its login button to views
 * found under a given root, and detaches them again in unbind. Both edit texts report text changes
 * to the same onTextChanged method, and button clicks go to onLoginButton. The private view and
 * watcher fields hold what unbind must remove, and unbind may run only once.
 */
package com.twilio.video.app.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.twilio.video.app.R;

public class ExistingAccountLoginFragment_ViewBinding implements Unbinder {
  private ExistingAccountLoginFragment target;

  private View view7f0a00d1;

  private TextWatcher view7f0a00d1TextWatcher;

  private View view7f0a0114;

  private TextWatcher view7f0a0114TextWatcher;

  private View view7f0a0116;

  @UiThread
  public ExistingAccountLoginFragment_ViewBinding(ExistingAccountLoginFragment target, View source) {
    this.target = target;

    View view;
    view =
        Utils.findRequiredView(source, R.id.email_edittext, "field 'emailEditText' and method 'onTextChanged'");
    target.emailEditText = Utils.castView(view, R.id.email_edittext, "field 'emailEditText'",
        EditText.class);
    view7f0a00d1 = view;
    view7f0a00d1TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Email edits reach onTextChanged as an Editable; any other CharSequence type makes
        // castParam fail with a message naming both methods.
        target.onTextChanged(Utils.castParam(s, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a00d1TextWatcher);
    view =
        Utils.findRequiredView(source, R.id.password_edittext, "field 'passwordEditText' and method 'onTextChanged'");
    target.passwordEditText = Utils.castView(view, R.id.password_edittext, "field 'passwordEditText'",
        EditText.class);
    view7f0a0114 = view;
    view7f0a0114TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Password edits call the same method as email edits, so the call alone does not tell the
        // fragment which field changed.
        target.onTextChanged(Utils.castParam(s, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0114TextWatcher);
    view =
        Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginButton'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    view7f0a0116 = view;
    // Clicks are debounced: after one click, further clicks are ignored until a reset posted to
    // the main thread runs.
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
    ExistingAccountLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means a repeat unbind throws above instead of touching
    // fields that are already null.
    this.target = null;

    target.emailEditText = null;
    target.passwordEditText = null;
    target.loginButton = null;

    ((TextView) view7f0a00d1).removeTextChangedListener(view7f0a00d1TextWatcher);
    // Each watcher is removed using the same instance that was added, which is why it was kept in
    // a field.
    view7f0a00d1TextWatcher = null;
    view7f0a00d1 = null;
    ((TextView) view7f0a0114).removeTextChangedListener(view7f0a0114TextWatcher);
    view7f0a0114TextWatcher = null;
    view7f0a0114 = null;
    view7f0a0116.setOnClickListener(null);
    view7f0a0116 = null;
  }
}
