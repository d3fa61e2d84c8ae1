/*
 * Binds the orders screen layout, rooted in a LinearLayout, to fourteen typed child views: search,
 * filter and auto-accept controls, status pills and header texts, the order list with its refresh
 * wrapper, a progress bar and an empty-state text. inflate creates the view tree and forwards its
 * root to bind, and bind can also take a root inflated elsewhere. bind fetches the children one by
 * one in a fixed order and stops at the first absent one, throwing with that id's resource name. A
 * successful bind yields an object whose public fields and getRoot stay fixed for its lifetime.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.google.android.material.materialswitch.MaterialSwitch;

public final class FragmentOrdersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialSwitch autoAcceptSwitch;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageButton filterButton;

  @NonNull
  public final RecyclerView ordersList;

  @NonNull
  public final TextView pillNew;

  @NonNull
  public final TextView pillPreparing;

  @NonNull
  public final TextView pillReady;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final LinearLayout statusHeader;

  @NonNull
  public final TextView statusHeaderCount;

  @NonNull
  public final TextView statusHeaderTitle;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private so that callers must go through bind, which guarantees each of these arguments is
   * non-null before construction.
   */
  private FragmentOrdersBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialSwitch autoAcceptSwitch, @NonNull TextView emptyText,
      @NonNull ImageButton filterButton, @NonNull RecyclerView ordersList,
      @NonNull TextView pillNew, @NonNull TextView pillPreparing, @NonNull TextView pillReady,
      @NonNull ProgressBar progress, @NonNull ImageButton searchButton,
      @NonNull EditText searchInput, @NonNull LinearLayout statusHeader,
      @NonNull TextView statusHeaderCount, @NonNull TextView statusHeaderTitle,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.autoAcceptSwitch = autoAcceptSwitch;
    this.emptyText = emptyText;
    this.filterButton = filterButton;
    this.ordersList = ordersList;
    this.pillNew = pillNew;
    this.pillPreparing = pillPreparing;
    this.pillReady = pillReady;
    this.progress = progress;
    this.searchButton = searchButton;
    this.searchInput = searchInput;
    this.statusHeader = statusHeader;
    this.statusHeaderCount = statusHeaderCount;
    this.statusHeaderTitle = statusHeaderTitle;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object bind received and cast, so it is the view a fragment would hand back
    // as its content.
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root get layout params sized for parent without
    // being added yet; the addView below attaches it only on request, and calling with true and a
    // null parent fails there.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each lookup first overwrites id, so at a break it still holds the id that failed; for
    // example, if only pillReady is absent, the first six lookups succeed and the message names
    // pillReady.
    missingId: {
      id = R.id.autoAcceptSwitch;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment; a child with this id but another view type fails with ClassCastException
      // rather than reaching the null check.
      MaterialSwitch autoAcceptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoAcceptSwitch == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.filterButton;
      ImageButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.ordersList;
      RecyclerView ordersList = ViewBindings.findChildViewById(rootView, id);
      if (ordersList == null) {
        break missingId;
      }

      id = R.id.pillNew;
      TextView pillNew = ViewBindings.findChildViewById(rootView, id);
      if (pillNew == null) {
        break missingId;
      }

      id = R.id.pillPreparing;
      TextView pillPreparing = ViewBindings.findChildViewById(rootView, id);
      if (pillPreparing == null) {
        break missingId;
      }

      id = R.id.pillReady;
      TextView pillReady = ViewBindings.findChildViewById(rootView, id);
      if (pillReady == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.statusHeader;
      LinearLayout statusHeader = ViewBindings.findChildViewById(rootView, id);
      if (statusHeader == null) {
        break missingId;
      }

      id = R.id.statusHeaderCount;
      TextView statusHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (statusHeaderCount == null) {
        break missingId;
      }

      id = R.id.statusHeaderTitle;
      TextView statusHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusHeaderTitle == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new FragmentOrdersBinding((LinearLayout) rootView, autoAcceptSwitch, emptyText,
          filterButton, ordersList, pillNew, pillPreparing, pillReady, progress, searchButton,
          searchInput, statusHeader, statusHeaderCount, statusHeaderTitle, swipeRefresh);
    }
    // Converts the numeric id into its qualified resource name so the exception message is
    // readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
