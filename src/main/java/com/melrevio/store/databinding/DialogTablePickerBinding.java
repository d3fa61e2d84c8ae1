/*
 * Binds a dialog_table_picker layout whose root is a LinearLayout to typed references to its
 * pickerClose ImageView and tableGrid RecyclerView. inflate creates the view and hands it to bind,
 * which finds both children and either builds the binding or throws.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;

public final class DialogTablePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pickerClose;

  @NonNull
  public final RecyclerView tableGrid;

  private DialogTablePickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView pickerClose,
      @NonNull RecyclerView tableGrid) {
    this.rootView = rootView;
    this.pickerClose = pickerClose;
    this.tableGrid = tableGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTablePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTablePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_table_picker, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so in that case parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTablePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // pickerClose is searched first, then tableGrid. If pickerClose is missing, the error names it
    // and tableGrid is never checked; if only tableGrid is missing, id already holds
    // R.id.tableGrid at the break.
    missingId: {
      id = R.id.pickerClose;
      ImageView pickerClose = ViewBindings.findChildViewById(rootView, id);
      if (pickerClose == null) {
        break missingId;
      }

      id = R.id.tableGrid;
      RecyclerView tableGrid = ViewBindings.findChildViewById(rootView, id);
      if (tableGrid == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups
      // succeed.
      return new DialogTablePickerBinding((LinearLayout) rootView, pickerClose, tableGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
