/*
 * Holds final references to the twelve child views of the activity_garcom_login layout, whose root
 * is a ScrollView. inflate builds the tree and passes it to bind. bind looks up every view by id
 * in a fixed order and throws as soon as one is absent; otherwise it builds the object through the
 * private constructor. The phone and otp views, including the phoneStep and otpStep containers,
 * are all bound at once, so both groups must exist in the tree together even if only one is shown.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityGarcomLoginBinding implements ViewBinding {
  /**
   * A ScrollView here, unlike the LinearLayout roots of the other bindings in this package,
   * because bind casts the root to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextInputEditText otpInput;

  @NonNull
  public final TextInputLayout otpLayout;

  /**
   * phoneStep and otpStep are plain LinearLayouts; switching between them by visibility keeps bind
   * working, since lookup by id also finds hidden views.
   */
  @NonNull
  public final LinearLayout otpStep;

  @NonNull
  public final TextView otpSubtitle;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final LinearLayout phoneStep;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton resendOtpButton;

  @NonNull
  public final MaterialButton sendOtpButton;

  @NonNull
  public final MaterialButton verifyOtpButton;

  /**
   * Called only from bind after all twelve lookups succeeded, so each field is non-null.
   */
  private ActivityGarcomLoginBinding(@NonNull ScrollView rootView, @NonNull TextView errorText,
      @NonNull TextInputEditText otpInput, @NonNull TextInputLayout otpLayout,
      @NonNull LinearLayout otpStep, @NonNull TextView otpSubtitle,
      @NonNull TextInputEditText phoneInput, @NonNull TextInputLayout phoneLayout,
      @NonNull LinearLayout phoneStep, @NonNull ProgressBar progress,
      @NonNull MaterialButton resendOtpButton, @NonNull MaterialButton sendOtpButton,
      @NonNull MaterialButton verifyOtpButton) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.otpInput = otpInput;
    this.otpLayout = otpLayout;
    this.otpStep = otpStep;
    this.otpSubtitle = otpSubtitle;
    this.phoneInput = phoneInput;
    this.phoneLayout = phoneLayout;
    this.phoneStep = phoneStep;
    this.progress = progress;
    this.resendOtpButton = resendOtpButton;
    this.sendOtpButton = sendOtpButton;
    this.verifyOtpButton = verifyOtpButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGarcomLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGarcomLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, if given, only shapes the root's layout parameters here; attaching is done by
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_garcom_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGarcomLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing view breaks out of this block with id still set to the failing lookup, skipping
    // the constructor call. Example: if errorText through otpSubtitle are found but phoneInput is
    // not, id equals R.id.phoneInput.
    missingId: {
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.otpInput;
      TextInputEditText otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      id = R.id.otpLayout;
      TextInputLayout otpLayout = ViewBindings.findChildViewById(rootView, id);
      if (otpLayout == null) {
        break missingId;
      }

      id = R.id.otpStep;
      LinearLayout otpStep = ViewBindings.findChildViewById(rootView, id);
      if (otpStep == null) {
        break missingId;
      }

      id = R.id.otpSubtitle;
      TextView otpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (otpSubtitle == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phoneStep;
      LinearLayout phoneStep = ViewBindings.findChildViewById(rootView, id);
      if (phoneStep == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.resendOtpButton;
      MaterialButton resendOtpButton = ViewBindings.findChildViewById(rootView, id);
      if (resendOtpButton == null) {
        break missingId;
      }

      id = R.id.sendOtpButton;
      MaterialButton sendOtpButton = ViewBindings.findChildViewById(rootView, id);
      if (sendOtpButton == null) {
        break missingId;
      }

      id = R.id.verifyOtpButton;
      MaterialButton verifyOtpButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyOtpButton == null) {
        break missingId;
      }

      // The ScrollView cast happens after the lookups, so a root of another type throws
      // ClassCastException only once every id was found.
      return new ActivityGarcomLoginBinding((ScrollView) rootView, errorText, otpInput, otpLayout,
          otpStep, otpSubtitle, phoneInput, phoneLayout, phoneStep, progress, resendOtpButton,
          sendOtpButton, verifyOtpButton);
    }
    // Converts the failing id into its resource name, package:id/entry, so the message names the
    // view; for the example above it ends in id/phoneInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
