/*
 * Binds the activity_login layout, whose root is a ScrollView, and exposes two text input layouts,
 * their two edit texts, an error text, a button and a progress bar as final fields. The inflate
 * overloads inflate the layout and pass the root to bind, which finds all seven children by id and
 * builds the instance, or throws naming the first id it cannot find. Fields are final, so an
 * instance never changes after bind returns it.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Binding for activity_login. bind fills all 7 view fields or throws, so no field is ever null.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * bind casts the bound view to ScrollView, so the layout's root must be a ScrollView; getRoot
   * returns it with that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final ProgressBar progress;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextInputLayout emailLayout, @NonNull TextInputEditText emailInput, @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordInput, @NonNull TextView errorText, @NonNull MaterialButton loginButton, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.emailLayout = emailLayout;
    this.emailInput = emailInput;
    this.passwordLayout = passwordLayout;
    this.passwordInput = passwordInput;
    this.errorText = errorText;
    this.loginButton = loginButton;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root returned is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the ScrollView root instead of parent, so bind
    // casts the right view.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      // emailInput is looked up from the root, not from emailLayout; findChildViewById descends
      // through the root's children, so a field nested in its layout is still found.
      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast targets ScrollView; a root of any other type throws ClassCastException here even
      // though all seven children were found.
      return new ActivityLoginBinding((ScrollView) rootView, emailLayout, emailInput, passwordLayout, passwordInput, errorText, loginButton, progress);
    }
    // id holds the lookup that failed; a layout lacking both errorText and loginButton reports
    // only errorText, the earlier of the two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
