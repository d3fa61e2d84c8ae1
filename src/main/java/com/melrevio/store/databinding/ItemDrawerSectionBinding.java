/*
 * Binds the drawer section layout, whose whole tree is a single TextView, so the binding holds
 * only the root. inflate creates it and forwards it to bind, which needs no child lookups and only
 * checks the root for null and casts it.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melrevio.store.R;

public final class ItemDrawerSectionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemDrawerSectionBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrawerSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrawerSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used for layout params here; the row is added to it below only when
    // attachToParent is true, which then needs parent non-null.
    View root = inflater.inflate(R.layout.item_drawer_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrawerSectionBinding bind(@NonNull View rootView) {
    // With no children to resolve, this null check is the only failure reported by name; every
    // other bind reports a missing child id instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is any view other than a TextView.
    return new ItemDrawerSectionBinding((TextView) rootView);
  }
}
