/*
 * Wraps the activity_garcom_catalog layout, exposing a LinearLayout root, a toolbar, a tab layout,
 * a list and a progress bar as final fields. Both inflate overloads end in bind, which finds the
 * four children by id and builds the instance or throws naming the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for activity_garcom_catalog. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ActivityGarcomCatalogBinding implements ViewBinding {
  /**
   * bind casts the bound view to LinearLayout, so another root type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TabLayout categoryTabs;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final ProgressBar progress;

  private ActivityGarcomCatalogBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull TabLayout categoryTabs, @NonNull RecyclerView itemsList, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.categoryTabs = categoryTabs;
    this.itemsList = itemsList;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGarcomCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent with attachToParent false: the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGarcomCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the layout root rather than parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.activity_garcom_catalog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGarcomCatalogBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // Lookups run toolbar, categoryTabs, itemsList, progress; if categoryTabs and progress are
    // both absent, only categoryTabs is reported.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.categoryTabs;
      TabLayout categoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (categoryTabs == null) {
        break missingId;
      }

      id = R.id.itemsList;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new ActivityGarcomCatalogBinding((LinearLayout) rootView, toolbar, categoryTabs, itemsList, progress);
    }
    // id is whatever was assigned before the break, turned into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
