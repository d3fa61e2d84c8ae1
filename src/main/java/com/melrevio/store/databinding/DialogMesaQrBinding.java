/*
 * Binds the dialog_mesa_qr layout: its root LinearLayout plus a TextView and an ImageView, which
 * bind finds by id before the private constructor stores them. inflate builds the tree and
 * optionally adds it to a parent first.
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

public final class DialogMesaQrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMesaName;

  @NonNull
  public final ImageView dialogQrImage;

  /**
   * Called only from bind, after both lookups return non-null.
   */
  private DialogMesaQrBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogMesaName,
      @NonNull ImageView dialogQrImage) {
    this.rootView = rootView;
    this.dialogMesaName = dialogMesaName;
    this.dialogQrImage = dialogQrImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMesaQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMesaQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root rather than parent; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_mesa_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMesaQrBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn and stops at the first one that is missing.
    int id;
    // If dialogMesaName is missing, dialogQrImage is never looked up and the message names
    // dialogMesaName, taken from id.
    missingId: {
      id = R.id.dialogMesaName;
      TextView dialogMesaName = ViewBindings.findChildViewById(rootView, id);
      if (dialogMesaName == null) {
        break missingId;
      }

      id = R.id.dialogQrImage;
      ImageView dialogQrImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogQrImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when both views are
      // found.
      return new DialogMesaQrBinding((LinearLayout) rootView, dialogMesaName, dialogQrImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
