/*
 * Binds the order-detail layout to fourteen typed child views: ten TextViews, two LinearLayouts, a
 * ProgressBar and a MaterialToolbar. Both inflate overloads end in bind, and bind is the only
 * caller of the private constructor, so every binding object holds a full set of non-null views or
 * is never created at all. A missing view stops bind with a NullPointerException naming that id,
 * and a root that is not a LinearLayout fails the cast in bind.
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
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityOrderDetailBinding implements ViewBinding {
  /**
   * Private and typed as LinearLayout, and getRoot is the only way out; it returns the same object
   * bind received, after the cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView customer;

  @NonNull
  public final TextView financialBreakdown;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView notes;

  @NonNull
  public final TextView orderId;

  @NonNull
  public final TextView orderMeta;

  @NonNull
  public final TextView payment;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView status;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView total;

  /**
   * Private so that bind, after every lookup has succeeded, is the only caller. The parameters
   * follow the same alphabetical order as the fields and the lookups.
   */
  private ActivityOrderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsContainer, @NonNull TextView address, @NonNull TextView contact,
      @NonNull TextView customer, @NonNull TextView financialBreakdown,
      @NonNull LinearLayout itemsContainer, @NonNull TextView notes, @NonNull TextView orderId,
      @NonNull TextView orderMeta, @NonNull TextView payment, @NonNull ProgressBar progress,
      @NonNull TextView status, @NonNull MaterialToolbar toolbar, @NonNull TextView total) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.address = address;
    this.contact = contact;
    this.customer = customer;
    this.financialBreakdown = financialBreakdown;
    this.itemsContainer = itemsContainer;
    this.notes = notes;
    this.orderId = orderId;
    this.orderMeta = orderMeta;
    this.payment = payment;
    this.progress = progress;
    this.status = status;
    this.toolbar = toolbar;
    this.total = total;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attachment, so the inflated root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When the caller asks for attachment, the root is
    // added by hand afterwards, and the parent still supplies layout params during inflation. A
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_order_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    // Lookups run in alphabetical id order, so only the first absent view is reported. For
    // example, with address and notes both absent, the break happens at address, and notes is
    // never searched.
    missingId: {
      id = R.id.actionsContainer;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.financialBreakdown;
      TextView financialBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (financialBreakdown == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.orderId;
      TextView orderId = ViewBindings.findChildViewById(rootView, id);
      if (orderId == null) {
        break missingId;
      }

      id = R.id.orderMeta;
      TextView orderMeta = ViewBindings.findChildViewById(rootView, id);
      if (orderMeta == null) {
        break missingId;
      }

      id = R.id.payment;
      TextView payment = ViewBindings.findChildViewById(rootView, id);
      if (payment == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // Each lookup is generic, so a view of the wrong class at an id fails its assignment above
      // with ClassCastException. This cast also assumes the layout's root element is a
      // LinearLayout.
      return new ActivityOrderDetailBinding((LinearLayout) rootView, actionsContainer, address,
          contact, customer, financialBreakdown, itemsContainer, notes, orderId, orderMeta, payment,
          progress, status, toolbar, total);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // ends in something like id/total rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
