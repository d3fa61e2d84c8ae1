/*
 * Wraps the activity_estabelecimento layout in an object exposing its LinearLayout root and ten
 * child views: a toolbar, a progress bar, an image, five text inputs and two buttons. Either
 * inflate overload inflates the layout and passes its root to bind, and bind can also wrap a view
 * inflated elsewhere. bind looks up the ten ids in a fixed order and builds the instance only when
 * all are found; otherwise it throws with the name of the first missing id. Every field is final,
 * so the object is fixed once created.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding for activity_estabelecimento. bind fills all 10 view fields or throws, so no field is ever null.
 */
public final class ActivityEstabelecimentoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot with the LinearLayout type; because bind casts to it,
   * the bound view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText segmentInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputEditText instagramInput;

  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton activatePaymentsButton;

  /**
   * Private, so the only way to get an instance is bind, whose null checks guarantee each argument
   * here.
   */
  private ActivityEstabelecimentoBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull ImageView logoImage, @NonNull TextInputEditText nameInput, @NonNull TextInputEditText segmentInput, @NonNull TextInputEditText phoneInput, @NonNull TextInputEditText instagramInput, @NonNull TextInputEditText addressInput, @NonNull MaterialButton saveButton, @NonNull MaterialButton activatePaymentsButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.logoImage = logoImage;
    this.nameInput = nameInput;
    this.segmentInput = segmentInput;
    this.phoneInput = phoneInput;
    this.instagramInput = instagramInput;
    this.addressInput = addressInput;
    this.saveButton = saveButton;
    this.activatePaymentsButton = activatePaymentsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEstabelecimentoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is left unattached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEstabelecimentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself; attaching is then done by
    // hand so bind always receives that root and never parent.
    View root = inflater.inflate(R.layout.activity_estabelecimento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEstabelecimentoBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // The order of the ten lookups decides which id is reported when several are missing: if both
    // phoneInput and saveButton are absent, phoneInput is named.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.segmentInput;
      TextInputEditText segmentInput = ViewBindings.findChildViewById(rootView, id);
      if (segmentInput == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.instagramInput;
      TextInputEditText instagramInput = ViewBindings.findChildViewById(rootView, id);
      if (instagramInput == null) {
        break missingId;
      }

      id = R.id.addressInput;
      TextInputEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.activatePaymentsButton;
      MaterialButton activatePaymentsButton = ViewBindings.findChildViewById(rootView, id);
      if (activatePaymentsButton == null) {
        break missingId;
      }

      // Runs only after all ten lookups returned non-null views.
      return new ActivityEstabelecimentoBinding((LinearLayout) rootView, toolbar, progress, logoImage, nameInput, segmentInput, phoneInput, instagramInput, addressInput, saveButton, activatePaymentsButton);
    }
    // id holds the value set just before the failed break; getResourceName turns it into the full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
