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

/**
 * Binding for item_table_pick_cell. bind fills all 2 view fields or throws, so no field is ever null.
 */
public final class ItemTablePickCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cellName;

  @NonNull
  public final TextView cellStatus;

  private ItemTablePickCellBinding(@NonNull LinearLayout rootView, @NonNull TextView cellName, @NonNull TextView cellStatus) {
    this.rootView = rootView;
    this.cellName = cellName;
    this.cellStatus = cellStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTablePickCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTablePickCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_table_pick_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTablePickCellBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.cellName;
      TextView cellName = ViewBindings.findChildViewById(rootView, id);
      if (cellName == null) {
        break missingId;
      }

      id = R.id.cellStatus;
      TextView cellStatus = ViewBindings.findChildViewById(rootView, id);
      if (cellStatus == null) {
        break missingId;
      }

      return new ItemTablePickCellBinding((LinearLayout) rootView, cellName, cellStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
