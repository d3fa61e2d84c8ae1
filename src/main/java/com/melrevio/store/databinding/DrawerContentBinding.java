/*
 * Binds a drawer_content layout to a LinearLayout root and eight typed child views. Among them are
 * two nested LinearLayouts, a search EditText, a RecyclerView, an ImageView and three TextViews.
 * inflate creates the view with the layout's own root and passes it to bind. bind looks up each
 * child in a fixed order and stops at the first one missing, so a complete binding exists only
 * when all eight are present.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;

public final class DrawerContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView drawerFeaturesList;

  @NonNull
  public final LinearLayout drawerFooter;

  @NonNull
  public final ImageView drawerLogout;

  @NonNull
  public final TextView drawerNotificationsBadge;

  @NonNull
  public final LinearLayout drawerNotificationsRow;

  @NonNull
  public final EditText drawerSearchInput;

  @NonNull
  public final TextView drawerStoreName;

  @NonNull
  public final TextView drawerStoreStatus;

  /**
   * The parameter order must match the single call in bind. drawerStoreName, drawerStoreStatus and
   * drawerNotificationsBadge are all TextView, and drawerFooter and drawerNotificationsRow are
   * both LinearLayout, so a swap would compile without complaint.
   */
  private DrawerContentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView drawerFeaturesList, @NonNull LinearLayout drawerFooter,
      @NonNull ImageView drawerLogout, @NonNull TextView drawerNotificationsBadge,
      @NonNull LinearLayout drawerNotificationsRow, @NonNull EditText drawerSearchInput,
      @NonNull TextView drawerStoreName, @NonNull TextView drawerStoreStatus) {
    this.rootView = rootView;
    this.drawerFeaturesList = drawerFeaturesList;
    this.drawerFooter = drawerFooter;
    this.drawerLogout = drawerLogout;
    this.drawerNotificationsBadge = drawerNotificationsBadge;
    this.drawerNotificationsRow = drawerNotificationsRow;
    this.drawerSearchInput = drawerSearchInput;
    this.drawerStoreName = drawerStoreName;
    this.drawerStoreStatus = drawerStoreStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, so this call always returns the layout
    // root; attaching, if requested, happens in the next step.
    View root = inflater.inflate(R.layout.drawer_content, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it naming the first
    // missing child. Example: if drawerFeaturesList and drawerFooter exist but drawerLogout does
    // not, the exception names drawerLogout and the remaining five are not searched.
    missingId: {
      id = R.id.drawerFeaturesList;
      RecyclerView drawerFeaturesList = ViewBindings.findChildViewById(rootView, id);
      if (drawerFeaturesList == null) {
        break missingId;
      }

      id = R.id.drawerFooter;
      // This LinearLayout is a descendant distinct from the root; findChildViewById skips rootView
      // itself, so the root cannot be returned here even though it is also a LinearLayout.
      LinearLayout drawerFooter = ViewBindings.findChildViewById(rootView, id);
      if (drawerFooter == null) {
        break missingId;
      }

      id = R.id.drawerLogout;
      ImageView drawerLogout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLogout == null) {
        break missingId;
      }

      id = R.id.drawerNotificationsBadge;
      TextView drawerNotificationsBadge = ViewBindings.findChildViewById(rootView, id);
      if (drawerNotificationsBadge == null) {
        break missingId;
      }

      id = R.id.drawerNotificationsRow;
      LinearLayout drawerNotificationsRow = ViewBindings.findChildViewById(rootView, id);
      if (drawerNotificationsRow == null) {
        break missingId;
      }

      id = R.id.drawerSearchInput;
      EditText drawerSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (drawerSearchInput == null) {
        break missingId;
      }

      id = R.id.drawerStoreName;
      TextView drawerStoreName = ViewBindings.findChildViewById(rootView, id);
      if (drawerStoreName == null) {
        break missingId;
      }

      id = R.id.drawerStoreStatus;
      TextView drawerStoreStatus = ViewBindings.findChildViewById(rootView, id);
      if (drawerStoreStatus == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all eight
      // lookups have passed.
      return new DrawerContentBinding((LinearLayout) rootView, drawerFeaturesList, drawerFooter,
          drawerLogout, drawerNotificationsBadge, drawerNotificationsRow, drawerSearchInput,
          drawerStoreName, drawerStoreStatus);
    }
    // Converts the failing numeric ID into its resource name so the error identifies the view by
    // its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
