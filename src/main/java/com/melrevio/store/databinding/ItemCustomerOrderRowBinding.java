/*
 * Binds the customer order row layout, rooted in a LinearLayout, to the three texts for an order's
 * id, status and total. inflate creates the row, optionally adds it to a parent, and delegates to
 * bind; bind alone serves a row inflated elsewhere. bind fetches the three texts in order and
 * throws a NullPointerException carrying the resource name of the first one it cannot find, so a
 * returned binding always has every field set.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;

public final class ItemCustomerOrderRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowOrderId;

  @NonNull
  public final TextView rowOrderStatus;

  @NonNull
  public final TextView rowOrderTotal;

  /**
   * Private, so every instance goes through bind and its non-null checks.
   */
  private ItemCustomerOrderRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView rowOrderId, @NonNull TextView rowOrderStatus,
      @NonNull TextView rowOrderTotal) {
    this.rootView = rootView;
    this.rowOrderId = rowOrderId;
    this.rowOrderStatus = rowOrderStatus;
    this.rowOrderTotal = rowOrderTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomerOrderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomerOrderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so that parent only supplies layout params, such as for list
    // items; addView below attaches it only on request and needs parent non-null then.
    View root = inflater.inflate(R.layout.item_customer_order_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomerOrderRowBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // id is updated before each lookup and read after the block, so the message always names the
    // view that broke out; with rowOrderTotal alone missing, the first two lookups pass and
    // rowOrderTotal is named.
    missingId: {
      id = R.id.rowOrderId;
      // The generic lookup casts at assignment, so a non-TextView with this id throws
      // ClassCastException instead of reaching the null check.
      TextView rowOrderId = ViewBindings.findChildViewById(rootView, id);
      if (rowOrderId == null) {
        break missingId;
      }

      id = R.id.rowOrderStatus;
      TextView rowOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowOrderStatus == null) {
        break missingId;
      }

      id = R.id.rowOrderTotal;
      TextView rowOrderTotal = ViewBindings.findChildViewById(rootView, id);
      if (rowOrderTotal == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views; the LinearLayout cast fails for a root
      // of any other type.
      return new ItemCustomerOrderRowBinding((LinearLayout) rootView, rowOrderId, rowOrderStatus,
          rowOrderTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
