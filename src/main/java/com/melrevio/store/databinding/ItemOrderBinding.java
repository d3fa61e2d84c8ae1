/*
 * Gives typed access to the six text views of the item_order layout under a MaterialCardView root:
 * orderId, status, customer, details, type and total. inflate reads the layout and passes the root
 * to bind. bind looks them up in that order and builds the holder through the private constructor;
 * the class sets no text itself.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding for item_order. bind fills all 6 view fields or throws, so no field is ever null.
 */
public final class ItemOrderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView orderId;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView customer;

  @NonNull
  public final TextView details;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView total;

  /**
   * Private and called only from bind, with all six views already found.
   */
  private ItemOrderBinding(@NonNull MaterialCardView rootView, @NonNull TextView orderId, @NonNull TextView status, @NonNull TextView customer, @NonNull TextView details, @NonNull TextView type, @NonNull TextView total) {
    this.rootView = rootView;
    this.orderId = orderId;
    this.status = status;
    this.customer = customer;
    this.details = details;
    this.type = type;
    this.total = total;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; addView below attaches the root, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // All six lookups are typed TextView, so a view of another class under any of these ids fails
    // with ClassCastException rather than the missing-view message.
    missingId: {
      id = R.id.orderId;
      TextView orderId = ViewBindings.findChildViewById(rootView, id);
      if (orderId == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The cast requires a MaterialCardView root; another root type throws ClassCastException
      // here.
      return new ItemOrderBinding((MaterialCardView) rootView, orderId, status, customer, details, type, total);
    }
    // For example, with details missing, orderId, status and customer were found, id is
    // R.id.details, and the message ends in id/details.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
