/*
 * Holds final references to the nine child views of the activity_garcom_order layout under a
 * LinearLayout root, among them a RecyclerView for items, three action buttons and two TextViews.
 * The inflate overloads build the tree and pass it to bind. bind looks up each view by id and
 * throws for the first one it cannot find; otherwise it constructs the object through the private
 * constructor. getRoot then returns the root for display.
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
import com.google.android.material.button.MaterialButton;

public final class ActivityGarcomOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares its id name with the field in the delivery-order binding; each binding looks ids up
   * only under its own root, so the two do not clash.
   */
  @NonNull
  public final MaterialButton addItemButton;

  @NonNull
  public final MaterialButton closeBillButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final MaterialButton mergeButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalText;

  /**
   * Only bind calls this, with every argument already checked non-null.
   */
  private ActivityGarcomOrderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addItemButton, @NonNull MaterialButton closeBillButton,
      @NonNull TextView emptyText, @NonNull RecyclerView itemsList,
      @NonNull MaterialButton mergeButton, @NonNull ProgressBar progress,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar,
      @NonNull TextView totalText) {
    this.rootView = rootView;
    this.addItemButton = addItemButton;
    this.closeBillButton = closeBillButton;
    this.emptyText = emptyText;
    this.itemsList = itemsList;
    this.mergeButton = mergeButton;
    this.progress = progress;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.totalText = totalText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGarcomOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout parameters from the XML are not applied until the
    // caller attaches the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGarcomOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, addView below does it, and a null
    // parent there throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_garcom_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGarcomOrderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go in name order from addItemButton to totalText; a null result breaks out with id
    // left on that lookup, so only the first missing view is reported.
    missingId: {
      id = R.id.addItemButton;
      MaterialButton addItemButton = ViewBindings.findChildViewById(rootView, id);
      if (addItemButton == null) {
        break missingId;
      }

      id = R.id.closeBillButton;
      MaterialButton closeBillButton = ViewBindings.findChildViewById(rootView, id);
      if (closeBillButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.itemsList;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.mergeButton;
      MaterialButton mergeButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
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

      id = R.id.totalText;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all nine views were found, so a wrong root type
      // surfaces as ClassCastException, not the missing-view message.
      return new ActivityGarcomOrderBinding((LinearLayout) rootView, addItemButton, closeBillButton,
          emptyText, itemsList, mergeButton, progress, swipeRefresh, toolbar, totalText);
    }
    // Example: if mergeButton is absent, id equals R.id.mergeButton here and the message ends in
    // its resource name, id/mergeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
