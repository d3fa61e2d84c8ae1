/*
 * Binds the comanda item layout, rooted in a MaterialCardView, to its customer, name and status
 * texts. inflate builds the card and passes it to bind, which is also usable on a recycled or
 * pre-inflated card. bind resolves the three texts in order and throws a NullPointerException
 * naming the first missing id, so an instance always holds all three.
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

public final class ItemComandaBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView customer;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView status;

  /**
   * Private; instances come only from bind, after all three lookups succeeded.
   */
  private ItemComandaBinding(@NonNull MaterialCardView rootView, @NonNull TextView customer,
      @NonNull TextView name, @NonNull TextView status) {
    this.rootView = rootView;
    this.customer = customer;
    this.name = name;
    this.status = status;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComandaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only shapes the layout params; with attachToParent true
    // the addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComandaBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Because id is set before each lookup, a break leaves it at the failing id; if name and
    // status are both absent, only name is reported.
    missingId: {
      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a MaterialCardView, even with all
      // three texts found.
      return new ItemComandaBinding((MaterialCardView) rootView, customer, name, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
