/*
 * Holds typed references to the views of activity_customer_detail. inflate inflates the layout,
 * without letting the inflater attach it, and passes the root to bind. bind looks up the views by
 * id in a fixed order and hands them to the private constructor, the only way to build an
 * instance.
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

/**
 * Binding for activity_customer_detail. bind fills all 13 view fields or throws, so no field is ever null.
 */
public final class ActivityCustomerDetailBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so a layout with another root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final TextView customerSince;

  @NonNull
  public final TextView ordersCountValue;

  @NonNull
  public final TextView totalSpentValue;

  @NonNull
  public final TextView cashbackValue;

  @NonNull
  public final TextView cashbackBlockedNotice;

  @NonNull
  public final TextView customerPhone;

  @NonNull
  public final TextView customerEmail;

  @NonNull
  public final TextView customerAddress;

  @NonNull
  public final TextView emptyOrdersText;

  @NonNull
  public final RecyclerView ordersList;

  /**
   * Private, so every instance comes from bind after all lookups have succeeded.
   */
  private ActivityCustomerDetailBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull TextView customerName, @NonNull TextView customerSince, @NonNull TextView ordersCountValue, @NonNull TextView totalSpentValue, @NonNull TextView cashbackValue, @NonNull TextView cashbackBlockedNotice, @NonNull TextView customerPhone, @NonNull TextView customerEmail, @NonNull TextView customerAddress, @NonNull TextView emptyOrdersText, @NonNull RecyclerView ordersList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.customerName = customerName;
    this.customerSince = customerSince;
    this.ordersCountValue = ordersCountValue;
    this.totalSpentValue = totalSpentValue;
    this.cashbackValue = cashbackValue;
    this.cashbackBlockedNotice = cashbackBlockedNotice;
    this.customerPhone = customerPhone;
    this.customerEmail = customerEmail;
    this.customerAddress = customerAddress;
    this.emptyOrdersText = emptyOrdersText;
    this.ordersList = ordersList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but never attaching lets the root take the parent's layout params;
    // attaching, when asked, is a separate step.
    View root = inflater.inflate(R.layout.activity_customer_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerDetailBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // A break jumps past the block, leaving id set to the view that was not found.
    missingId: {
      // id is set before each lookup so the error can name the failing view.
      id = R.id.toolbar;
      // The lookup searches the views below rootView for the id.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.customerSince;
      TextView customerSince = ViewBindings.findChildViewById(rootView, id);
      if (customerSince == null) {
        break missingId;
      }

      id = R.id.ordersCountValue;
      TextView ordersCountValue = ViewBindings.findChildViewById(rootView, id);
      if (ordersCountValue == null) {
        break missingId;
      }

      id = R.id.totalSpentValue;
      TextView totalSpentValue = ViewBindings.findChildViewById(rootView, id);
      if (totalSpentValue == null) {
        break missingId;
      }

      id = R.id.cashbackValue;
      TextView cashbackValue = ViewBindings.findChildViewById(rootView, id);
      if (cashbackValue == null) {
        break missingId;
      }

      id = R.id.cashbackBlockedNotice;
      TextView cashbackBlockedNotice = ViewBindings.findChildViewById(rootView, id);
      if (cashbackBlockedNotice == null) {
        break missingId;
      }

      id = R.id.customerPhone;
      TextView customerPhone = ViewBindings.findChildViewById(rootView, id);
      if (customerPhone == null) {
        break missingId;
      }

      id = R.id.customerEmail;
      TextView customerEmail = ViewBindings.findChildViewById(rootView, id);
      if (customerEmail == null) {
        break missingId;
      }

      id = R.id.customerAddress;
      TextView customerAddress = ViewBindings.findChildViewById(rootView, id);
      if (customerAddress == null) {
        break missingId;
      }

      id = R.id.emptyOrdersText;
      TextView emptyOrdersText = ViewBindings.findChildViewById(rootView, id);
      if (emptyOrdersText == null) {
        break missingId;
      }

      id = R.id.ordersList;
      RecyclerView ordersList = ViewBindings.findChildViewById(rootView, id);
      if (ordersList == null) {
        break missingId;
      }

      // Reached only when all lookups returned a view.
      return new ActivityCustomerDetailBinding((LinearLayout) rootView, toolbar, progress, customerName, customerSince, ordersCountValue, totalSpentValue, cashbackValue, cashbackBlockedNotice, customerPhone, customerEmail, customerAddress, emptyOrdersText, ordersList);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any of the views fails at bind time instead of on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
