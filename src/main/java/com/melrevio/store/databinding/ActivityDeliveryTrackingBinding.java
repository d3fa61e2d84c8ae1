/*
 * Wraps the activity_delivery_tracking layout in an object whose final fields hold its
 * LinearLayout root and five child views: toolbar, progress bar, list, text and map. Both inflate
 * overloads end in bind, which finds each child by id under the root and either hands all of them
 * to the private constructor or throws. Instances keep no other state and never change once built.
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
import com.google.android.material.appbar.MaterialToolbar;
import org.osmdroid.views.MapView;

/**
 * Binding for activity_delivery_tracking. bind fills all 5 view fields or throws, so no field is ever null.
 */
public final class ActivityDeliveryTrackingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts whatever view it receives to LinearLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView driversList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MapView map;

  private ActivityDeliveryTrackingBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull RecyclerView driversList, @NonNull TextView emptyText, @NonNull MapView map) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.driversList = driversList;
    this.emptyText = emptyText;
    this.map = map;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeliveryTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeliveryTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than parent, which
    // is what bind needs, while a non-null parent still supplies its layout params.
    View root = inflater.inflate(R.layout.activity_delivery_tracking, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeliveryTrackingBinding bind(@NonNull View rootView) {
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

      id = R.id.driversList;
      RecyclerView driversList = ViewBindings.findChildViewById(rootView, id);
      if (driversList == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      return new ActivityDeliveryTrackingBinding((LinearLayout) rootView, toolbar, progress, driversList, emptyText, map);
    }
    // Reached only by a break, so id still holds the failed lookup: with no progress view it is
    // R.id.progress, the later three ids are never searched, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
