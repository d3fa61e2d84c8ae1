/*
 * Binds a fragment_dashboard layout whose root is itself a SwipeRefreshLayout to typed references
 * to twelve views. inflate creates the view and calls bind. bind looks up eleven descendants by ID
 * in fixed order and takes swipeRefresh by casting the root, since the root is that view. A
 * missing descendant stops the search and is reported by its resource name. A root of any other
 * type fails with ClassCastException.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Holds the same object as swipeRefresh, so refresh state set through either reference is the
   * same.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView newOrdersBanner;

  @NonNull
  public final MaterialButton ordersButton;

  @NonNull
  public final TextView ordersValue;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton quickSellButton;

  @NonNull
  public final RecyclerView recentOrdersList;

  @NonNull
  public final TextView revenueValue;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final MaterialButton storeStatusButton;

  /**
   * This is the root view itself, not a descendant; bind fills it by casting rootView rather than
   * by lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView ticketValue;

  private FragmentDashboardBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyText, @NonNull TextView newOrdersBanner,
      @NonNull MaterialButton ordersButton, @NonNull TextView ordersValue,
      @NonNull ProgressBar progress, @NonNull MaterialButton quickSellButton,
      @NonNull RecyclerView recentOrdersList, @NonNull TextView revenueValue,
      @NonNull TextView storeName, @NonNull MaterialButton storeStatusButton,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView ticketValue) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.newOrdersBanner = newOrdersBanner;
    this.ordersButton = ordersButton;
    this.ordersValue = ordersValue;
    this.progress = progress;
    this.quickSellButton = quickSellButton;
    this.recentOrdersList = recentOrdersList;
    this.revenueValue = revenueValue;
    this.storeName = storeName;
    this.storeStatusButton = storeStatusButton;
    this.swipeRefresh = swipeRefresh;
    this.ticketValue = ticketValue;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the fragment_dashboard root comes back and the
    // optional attach happens just below.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching and breaks on null, so the thrown message names the
    // first missing view. Example: if everything through ordersValue is found but progress is
    // absent, the exception names progress, and the later lookups are skipped.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.newOrdersBanner;
      TextView newOrdersBanner = ViewBindings.findChildViewById(rootView, id);
      if (newOrdersBanner == null) {
        break missingId;
      }

      id = R.id.ordersButton;
      MaterialButton ordersButton = ViewBindings.findChildViewById(rootView, id);
      if (ordersButton == null) {
        break missingId;
      }

      id = R.id.ordersValue;
      TextView ordersValue = ViewBindings.findChildViewById(rootView, id);
      if (ordersValue == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.quickSellButton;
      MaterialButton quickSellButton = ViewBindings.findChildViewById(rootView, id);
      if (quickSellButton == null) {
        break missingId;
      }

      id = R.id.recentOrdersList;
      RecyclerView recentOrdersList = ViewBindings.findChildViewById(rootView, id);
      if (recentOrdersList == null) {
        break missingId;
      }

      id = R.id.revenueValue;
      TextView revenueValue = ViewBindings.findChildViewById(rootView, id);
      if (revenueValue == null) {
        break missingId;
      }

      id = R.id.storeName;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      id = R.id.storeStatusButton;
      MaterialButton storeStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (storeStatusButton == null) {
        break missingId;
      }

      // findChildViewById never matches rootView itself, so the root is taken by a cast with no
      // null check. Because the cast runs before the ticketValue lookup, a root of the wrong type
      // throws ClassCastException here even if ticketValue is also missing.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.ticketValue;
      TextView ticketValue = ViewBindings.findChildViewById(rootView, id);
      if (ticketValue == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; it is the same object already
      // passed as swipeRefresh.
      return new FragmentDashboardBinding((SwipeRefreshLayout) rootView, emptyText,
          newOrdersBanner, ordersButton, ordersValue, progress, quickSellButton, recentOrdersList,
          revenueValue, storeName, storeStatusButton, swipeRefresh, ticketValue);
    }
    // Resolves the ID of the missing view to its resource name for the NullPointerException
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
