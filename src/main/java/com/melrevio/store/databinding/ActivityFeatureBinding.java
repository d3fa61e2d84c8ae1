/*
 * Binds the activity_feature layout: a LinearLayout root plus seven typed child views, among them
 * a swipe-refresh container and a list. inflate creates the view tree from the layout, and bind,
 * reached by both inflate overloads or called directly on an existing view, resolves each child by
 * id. Success yields an immutable holder built by the private constructor; a missing child makes
 * bind throw instead, so callers never see a partly filled instance.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for activity_feature. bind fills all 7 view fields or throws, so no field is ever null.
 */
public final class ActivityFeatureBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the bound view to it; another root type fails at that
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView summary;

  @NonNull
  public final MaterialButton primaryAction;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView itemsList;

  private ActivityFeatureBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull TextView summary, @NonNull MaterialButton primaryAction, @NonNull TextView emptyText, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView itemsList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.summary = summary;
    this.primaryAction = primaryAction;
    this.emptyText = emptyText;
    this.swipeRefresh = swipeRefresh;
    this.itemsList = itemsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when parent is given, so the returned view is the layout root,
    // not parent; parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_feature, parent, false);
    // Attaching here requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeatureBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // A break exits this labelled block, skipping the return and landing on the throw below, so
    // all seven lookups share one error path.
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

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.primaryAction;
      MaterialButton primaryAction = ViewBindings.findChildViewById(rootView, id);
      if (primaryAction == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.itemsList;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      return new ActivityFeatureBinding((LinearLayout) rootView, toolbar, progress, summary, primaryAction, emptyText, swipeRefresh, itemsList);
    }
    // id is the last value assigned before the break; if summary is missing it is R.id.summary,
    // and primaryAction onward are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
