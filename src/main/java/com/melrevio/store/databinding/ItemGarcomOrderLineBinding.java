/*
 * Gives typed access to the lineTitle, lineAddons, lineObs, lineTotal and removeButton views of
 * the item_garcom_order_line layout under a LinearLayout root. inflate reads the layout and passes
 * the root to bind. bind finds the five children in field order and hands them to the private
 * constructor; getRoot returns that root. The class holds no state beyond these final references
 * and sets no text or listeners.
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
 * Binding for item_garcom_order_line. bind fills all 5 view fields or throws, so no field is ever null.
 */
public final class ItemGarcomOrderLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lineTitle;

  @NonNull
  public final TextView lineAddons;

  @NonNull
  public final TextView lineObs;

  @NonNull
  public final TextView lineTotal;

  @NonNull
  public final MaterialButton removeButton;

  /**
   * Private, so bind is the only way to build one, and bind calls it only after all five lookups
   * succeed.
   */
  private ItemGarcomOrderLineBinding(@NonNull LinearLayout rootView, @NonNull TextView lineTitle, @NonNull TextView lineAddons, @NonNull TextView lineObs, @NonNull TextView lineTotal, @NonNull MaterialButton removeButton) {
    this.rootView = rootView;
    this.lineTitle = lineTitle;
    this.lineAddons = lineAddons;
    this.lineObs = lineObs;
    this.lineTotal = lineTotal;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGarcomOrderLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGarcomOrderLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used for layout params only; the actual attach is the addView
    // that follows, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_garcom_order_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGarcomOrderLineBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // All five views are required; a tree lacking any one of them cannot be bound, even if the
    // rest are present.
    missingId: {
      id = R.id.lineTitle;
      TextView lineTitle = ViewBindings.findChildViewById(rootView, id);
      if (lineTitle == null) {
        break missingId;
      }

      id = R.id.lineAddons;
      TextView lineAddons = ViewBindings.findChildViewById(rootView, id);
      if (lineAddons == null) {
        break missingId;
      }

      id = R.id.lineObs;
      TextView lineObs = ViewBindings.findChildViewById(rootView, id);
      if (lineObs == null) {
        break missingId;
      }

      id = R.id.lineTotal;
      TextView lineTotal = ViewBindings.findChildViewById(rootView, id);
      if (lineTotal == null) {
        break missingId;
      }

      id = R.id.removeButton;
      MaterialButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the tree does not start with a
      // LinearLayout.
      return new ItemGarcomOrderLineBinding((LinearLayout) rootView, lineTitle, lineAddons, lineObs, lineTotal, removeButton);
    }
    // id is the value from the lookup that broke out, so a missing lineObs gives a message ending
    // in id/lineObs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
