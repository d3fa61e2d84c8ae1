/*
 * Exposes the activity_feature_editor layout through final fields: a LinearLayout root, a toolbar,
 * a progress bar, three text views, a LinearLayout container and a submit button. The inflate
 * overloads build the view tree and pass its root to bind, which collects the seven children by id
 * and constructs the instance, or throws naming the first id it cannot find. Nothing is mutable
 * after construction.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for activity_feature_editor. bind fills all 7 view fields or throws, so no field is ever null.
 */
public final class ActivityFeatureEditorBinding implements ViewBinding {
  /**
   * bind casts the bound view to LinearLayout, so that is the only root type accepted.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView details;

  @NonNull
  public final TextView readOnly;

  /**
   * A LinearLayout child distinct from the root; it is found by its own id under the root, not by
   * the root's type.
   */
  @NonNull
  public final LinearLayout formsContainer;

  @NonNull
  public final MaterialButton submitButton;

  private ActivityFeatureEditorBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull TextView meta, @NonNull TextView details, @NonNull TextView readOnly, @NonNull LinearLayout formsContainer, @NonNull MaterialButton submitButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.meta = meta;
    this.details = details;
    this.readOnly = readOnly;
    this.formsContainer = formsContainer;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeatureEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the returned root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeatureEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root itself, which bind expects;
    // parent, when present, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_feature_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeatureEditorBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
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

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.readOnly;
      TextView readOnly = ViewBindings.findChildViewById(rootView, id);
      if (readOnly == null) {
        break missingId;
      }

      id = R.id.formsContainer;
      LinearLayout formsContainer = ViewBindings.findChildViewById(rootView, id);
      if (formsContainer == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded, so every constructor argument is non-null.
      return new ActivityFeatureEditorBinding((LinearLayout) rootView, toolbar, progress, meta, details, readOnly, formsContainer, submitButton);
    }
    // The failed lookup's id survives the break; with meta and submitButton both absent, meta is
    // reported, since it is searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
