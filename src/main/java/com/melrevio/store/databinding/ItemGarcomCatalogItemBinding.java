/*
 * Gives typed access to the itemName, itemDescription, itemPrice and addButton views of the
 * item_garcom_catalog_item layout, with a LinearLayout root. Either inflate overload reads the
 * layout and calls bind. bind looks up the four children in that order and builds the holder
 * through the private constructor. No text or click listener is set on these views here.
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
import com.google.android.material.button.MaterialButton;

/**
 * Binding for item_garcom_catalog_item. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ItemGarcomCatalogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final TextView itemPrice;

  /**
   * Declared as MaterialButton, so a plain Button under this id would fail the typed lookup with
   * ClassCastException.
   */
  @NonNull
  public final MaterialButton addButton;

  private ItemGarcomCatalogItemBinding(@NonNull LinearLayout rootView, @NonNull TextView itemName, @NonNull TextView itemDescription, @NonNull TextView itemPrice, @NonNull MaterialButton addButton) {
    this.rootView = rootView;
    this.itemName = itemName;
    this.itemDescription = itemDescription;
    this.itemPrice = itemPrice;
    this.addButton = addButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGarcomCatalogItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGarcomCatalogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_garcom_catalog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns a binding over the same tree that was just inflated and, if requested, added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ItemGarcomCatalogItemBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemDescription;
      TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.addButton;
      MaterialButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null, so every constructor argument is
      // set.
      return new ItemGarcomCatalogItemBinding((LinearLayout) rootView, itemName, itemDescription, itemPrice, addButton);
    }
    // For example, if itemPrice is absent, id is R.id.itemPrice here and the message names it;
    // addButton is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
