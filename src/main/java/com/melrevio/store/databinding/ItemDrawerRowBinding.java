/*
 * Binds a drawer row layout, rooted in a LinearLayout, to its badge text, chevron and icon images,
 * title text and the root itself. inflate builds the row and delegates to bind, which also accepts
 * a root inflated elsewhere. bind resolves the four child views by id in order, throwing a
 * NullPointerException naming the first missing one, and exposes the root both through getRoot and
 * through rowRoot.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;

public final class ItemDrawerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowBadge;

  @NonNull
  public final ImageView rowChevron;

  @NonNull
  public final ImageView rowIcon;

  /**
   * The same object as rootView and getRoot, exposed publicly under its own name rather than found
   * by a separate lookup.
   */
  @NonNull
  public final LinearLayout rowRoot;

  @NonNull
  public final TextView rowTitle;

  private ItemDrawerRowBinding(@NonNull LinearLayout rootView, @NonNull TextView rowBadge,
      @NonNull ImageView rowChevron, @NonNull ImageView rowIcon, @NonNull LinearLayout rowRoot,
      @NonNull TextView rowTitle) {
    this.rootView = rootView;
    this.rowBadge = rowBadge;
    this.rowChevron = rowChevron;
    this.rowIcon = rowIcon;
    this.rowRoot = rowRoot;
    this.rowTitle = rowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrawerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrawerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only provides layout params; when attachToParent is true the
    // addView below attaches it and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_drawer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrawerRowBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // id is reassigned before each lookup, so a break reports exactly the view that failed, and
    // the earliest missing one wins; with rowBadge and rowTitle both absent, rowBadge is named.
    missingId: {
      id = R.id.rowBadge;
      TextView rowBadge = ViewBindings.findChildViewById(rootView, id);
      if (rowBadge == null) {
        break missingId;
      }

      id = R.id.rowChevron;
      ImageView rowChevron = ViewBindings.findChildViewById(rootView, id);
      if (rowChevron == null) {
        break missingId;
      }

      id = R.id.rowIcon;
      ImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      // Unlike the other fields, this does no lookup: it reuses the root and sets no id, so it can
      // never break out, and a non-LinearLayout root throws ClassCastException here before
      // rowTitle is checked.
      LinearLayout rowRoot = (LinearLayout) rootView;

      id = R.id.rowTitle;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView and once as rowRoot, so both fields refer to the
      // same view.
      return new ItemDrawerRowBinding((LinearLayout) rootView, rowBadge, rowChevron, rowIcon,
          rowRoot, rowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
