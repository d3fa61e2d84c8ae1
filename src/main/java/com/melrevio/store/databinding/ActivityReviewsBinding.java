/*
 * Holds typed references to six views of R.layout.activity_reviews under a top LinearLayout.
 * inflate builds the tree and passes it to bind. bind looks each view up by ID and throws, naming
 * the first one absent; otherwise it calls the private constructor, so every field of a binding is
 * non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityReviewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView reviewsList;

  @NonNull
  public final TextView summary;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is its only caller and every view it gets has already passed a null check.
   */
  private ActivityReviewsBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyText,
      @NonNull ProgressBar progress, @NonNull RecyclerView reviewsList, @NonNull TextView summary,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.progress = progress;
    this.reviewsList = reviewsList;
    this.summary = summary;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReviewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; inflation itself never attaches, so the
   * returned view is the new root and not parent.
   */
  @NonNull
  public static ActivityReviewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_reviews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all six IDs. Lookups run in field-name order, so if
   * both summary and toolbar are missing, only summary is reported.
   */
  @NonNull
  public static ActivityReviewsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported below.
    int id;
    // id is updated before each lookup, so a break leaves it holding the ID that failed.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.reviewsList;
      RecyclerView reviewsList = ViewBindings.findChildViewById(rootView, id);
      if (reviewsList == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All six lookups succeeded; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new ActivityReviewsBinding((LinearLayout) rootView, emptyText, progress, reviewsList,
          summary, swipeRefresh, toolbar);
    }
    // getResourceName turns the int ID into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
