/*
 * Gives typed access to the title, subtitle, status and amount text views of the
 * item_native_feature layout, whose root is a MaterialCardView. inflate reads the layout and hands
 * the root to bind. bind finds the four children by id in that order and passes them, with the
 * card, to the private constructor.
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
 * Binding for item_native_feature. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ItemNativeFeatureBinding implements ViewBinding {
  /**
   * The card itself, returned by getRoot; it is the bind argument cast to MaterialCardView, not a
   * looked-up child.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView amount;

  private ItemNativeFeatureBinding(@NonNull MaterialCardView rootView, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView status, @NonNull TextView amount) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.status = status;
    this.amount = amount;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, the root is added to parent before bind, so a failing bind leaves
    // it attached.
    View root = inflater.inflate(R.layout.item_native_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeFeatureBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      // R.id.title, R.id.subtitle and R.id.status are also used by other bindings here; the lookup
      // only searches this root's descendants, so those other layouts do not interfere.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      // A root of another type fails this cast with ClassCastException even after every lookup
      // succeeded.
      return new ItemNativeFeatureBinding((MaterialCardView) rootView, title, subtitle, status, amount);
    }
    // id holds the failed lookup, e.g. R.id.status when title and subtitle were found, and in that
    // case amount is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
