/*
 * Binds the activity_garcom_tables layout, giving typed final access to its LinearLayout root and
 * nine children: a toolbar, two text views, three buttons, a swipe-refresh container, a list and a
 * progress bar. inflate builds the tree from the layout and passes its root to bind, and bind can
 * also take a view already inflated. bind walks the nine ids in a fixed order and hands them to
 * the private constructor only when all exist; otherwise it throws with the first missing id's
 * name. Instances have no mutable state.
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
 * Binding for activity_garcom_tables. bind fills all 9 view fields or throws, so no field is ever null.
 */
public final class ActivityGarcomTablesBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the bound view to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView waiterLabel;

  @NonNull
  public final MaterialButton notificationsButton;

  @NonNull
  public final MaterialButton deliveryOrderButton;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tablesGrid;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private, so bind is the only entry point, and its checks guarantee no argument is null.
   */
  private ActivityGarcomTablesBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull TextView waiterLabel, @NonNull MaterialButton notificationsButton, @NonNull MaterialButton deliveryOrderButton, @NonNull MaterialButton logoutButton, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView tablesGrid, @NonNull TextView emptyText, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.waiterLabel = waiterLabel;
    this.notificationsButton = notificationsButton;
    this.deliveryOrderButton = deliveryOrderButton;
    this.logoutButton = logoutButton;
    this.swipeRefresh = swipeRefresh;
    this.tablesGrid = tablesGrid;
    this.emptyText = emptyText;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGarcomTablesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching; the root returned is detached and has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGarcomTablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attachToRoot false returns the layout root itself, so bind receives it rather
    // than parent even when a parent is given.
    View root = inflater.inflate(R.layout.activity_garcom_tables, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGarcomTablesBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // Breaking out of this block skips the return and falls through to the throw, the single
    // failure path for all nine lookups.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.waiterLabel;
      TextView waiterLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiterLabel == null) {
        break missingId;
      }

      id = R.id.notificationsButton;
      MaterialButton notificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationsButton == null) {
        break missingId;
      }

      id = R.id.deliveryOrderButton;
      MaterialButton deliveryOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (deliveryOrderButton == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tablesGrid;
      RecyclerView tablesGrid = ViewBindings.findChildViewById(rootView, id);
      if (tablesGrid == null) {
        break missingId;
      }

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

      // Reached only after the ninth lookup, progress, succeeded.
      return new ActivityGarcomTablesBinding((LinearLayout) rootView, toolbar, waiterLabel, notificationsButton, deliveryOrderButton, logoutButton, swipeRefresh, tablesGrid, emptyText, progress);
    }
    // id keeps its last assignment: if deliveryOrderButton is missing it names that id, even when
    // emptyText is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
