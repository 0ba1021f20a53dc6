/*
 * Connects LoginLandingFragment's Google sign-in and email sign-in buttons to views found under a
 * root view, and routes their debounced clicks to the fragment's matching handlers. The two
 * private view fields keep the buttons so that unbind can remove the click listeners and clear the
 * fragment's fields. A second call to unbind throws.
 */
package com.twilio.video.app.ui.login;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.twilio.video.app.R;

public class LoginLandingFragment_ViewBinding implements Unbinder {
  private LoginLandingFragment target;

  private View view7f0a00d3;

  private View view7f0a00d4;

  @UiThread
  public LoginLandingFragment_ViewBinding(LoginLandingFragment target, View source) {
    this.target = target;

    View view;
    view =
        Utils.findRequiredView(
            source, R.id.google_sign_in_button, "field 'googleSignInButton' and method 'onGoogleSignInButton'");
    target.googleSignInButton = Utils.castView(view, R.id.google_sign_in_button, "field 'googleSignInButton'",
        SignInButton.class);
    view7f0a00d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is not passed on, because the handler takes no arguments.
        target.onGoogleSignInButton();
      }
    });
    view =
        Utils.findRequiredView(
            source, R.id.email_sign_in_button, "field 'emailSignInButton' and method 'onEmailSignInButton'");
    target.emailSignInButton = Utils.castView(view, R.id.email_sign_in_button, "field 'emailSignInButton'",
        Button.class);
    view7f0a00d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmailSignInButton();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    LoginLandingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.googleSignInButton = null;
    target.emailSignInButton = null;

    // Removing the listeners stops later clicks from calling into a fragment whose fields are now
    // null.
    view7f0a00d3.setOnClickListener(null);
    view7f0a00d3 = null;
    view7f0a00d4.setOnClickListener(null);
    view7f0a00d4 = null;
  }
}
