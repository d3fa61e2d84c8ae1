/*
 * Gives typed access to the tableName, tableStatus, tableTotal and tableBadge text views of the
 * item_garcom_table layout under a LinearLayout root. Either inflate overload reads the layout and
 * passes the root to bind. bind finds the four views by id in that order and builds the holder
 * through the private constructor.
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

/**
 * Binding for item_garcom_table. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ItemGarcomTableBinding implements ViewBinding {
  /**
   * Not found by id: it is the argument to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tableName;

  @NonNull
  public final TextView tableStatus;

  @NonNull
  public final TextView tableTotal;

  @NonNull
  public final TextView tableBadge;

  private ItemGarcomTableBinding(@NonNull LinearLayout rootView, @NonNull TextView tableName, @NonNull TextView tableStatus, @NonNull TextView tableTotal, @NonNull TextView tableBadge) {
    this.rootView = rootView;
    this.tableName = tableName;
    this.tableStatus = tableStatus;
    this.tableTotal = tableTotal;
    this.tableBadge = tableBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGarcomTableBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGarcomTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the addView below does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_garcom_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGarcomTableBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      // All four lookups are typed TextView, and each must succeed before the next runs.
      id = R.id.tableName;
      TextView tableName = ViewBindings.findChildViewById(rootView, id);
      if (tableName == null) {
        break missingId;
      }

      id = R.id.tableStatus;
      TextView tableStatus = ViewBindings.findChildViewById(rootView, id);
      if (tableStatus == null) {
        break missingId;
      }

      id = R.id.tableTotal;
      TextView tableTotal = ViewBindings.findChildViewById(rootView, id);
      if (tableTotal == null) {
        break missingId;
      }

      id = R.id.tableBadge;
      TextView tableBadge = ViewBindings.findChildViewById(rootView, id);
      if (tableBadge == null) {
        break missingId;
      }

      return new ItemGarcomTableBinding((LinearLayout) rootView, tableName, tableStatus, tableTotal, tableBadge);
    }
    // For example, with tableBadge alone missing, three lookups succeed and the message names
    // tableBadge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
