/*
 * Gives typed access to the toolbar, progress bar and formsContainer of the
 * activity_native_catalog_form layout. inflate reads the layout and hands its LinearLayout root to
 * bind. bind looks up the three children by id in that order and builds the holder through the
 * private constructor. Nothing here adds views to formsContainer; the field is only a reference to
 * the container.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for activity_native_catalog_form. bind fills all 3 view fields or throws, so no field is ever null.
 */
public final class ActivityNativeCatalogFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout formsContainer;

  private ActivityNativeCatalogFormBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull LinearLayout formsContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.formsContainer = formsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeCatalogFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller receives a detached root to place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeCatalogFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below runs only when attachToParent is true, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_native_catalog_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeCatalogFormBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.toolbar;
      // findChildViewById matches descendants of rootView only, so the root LinearLayout is never
      // returned for one of these ids.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.formsContainer;
      LinearLayout formsContainer = ViewBindings.findChildViewById(rootView, id);
      if (formsContainer == null) {
        break missingId;
      }

      // A root of a type other than LinearLayout throws ClassCastException here, after all three
      // lookups passed.
      return new ActivityNativeCatalogFormBinding((LinearLayout) rootView, toolbar, progress, formsContainer);
    }
    // For example, with toolbar present and progress missing, the message names progress and
    // formsContainer is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
