/*
 * Binds the activity_table_close layout: its root LinearLayout plus sixteen descendant views, each
 * exposed as a final, non-null field. inflate builds a detached tree, adds it to a parent only on
 * request, and passes it to bind. bind looks up all sixteen ids before the private constructor
 * stores them, so no field is ever left null. The class only holds references; it sets no text,
 * listeners, adapters or checked state on any view.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityTableCloseBinding implements ViewBinding {
  /**
   * The root the caller receives from getRoot; bind casts the incoming view to LinearLayout before
   * storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView breakdown;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final TextView customer;

  @NonNull
  public final LinearLayout itemsContainer;

  /**
   * modeItems, modePeople and modeWhole are each found by their own search from the root; bind
   * does not check that they sit inside splitMode.
   */
  @NonNull
  public final MaterialButton modeItems;

  @NonNull
  public final MaterialButton modePeople;

  @NonNull
  public final MaterialButton modeWhole;

  @NonNull
  public final MaterialButton orderButton;

  @NonNull
  public final TextView orderInfo;

  /**
   * Bound as a bare Spinner; this class sets no adapter on it, so it shows nothing until other
   * code supplies one.
   */
  @NonNull
  public final Spinner payment;

  @NonNull
  public final TextInputEditText peopleCount;

  /**
   * peopleLayout and peopleCount are separate lookups from the root, and their nesting is not
   * checked here.
   */
  @NonNull
  public final TextInputLayout peopleLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButtonToggleGroup splitMode;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView total;

  /**
   * Private, so bind is the only way in, and it calls this only after every lookup has returned a
   * view.
   */
  private ActivityTableCloseBinding(@NonNull LinearLayout rootView, @NonNull TextView breakdown,
      @NonNull MaterialButton closeButton, @NonNull TextView customer,
      @NonNull LinearLayout itemsContainer, @NonNull MaterialButton modeItems,
      @NonNull MaterialButton modePeople, @NonNull MaterialButton modeWhole,
      @NonNull MaterialButton orderButton, @NonNull TextView orderInfo, @NonNull Spinner payment,
      @NonNull TextInputEditText peopleCount, @NonNull TextInputLayout peopleLayout,
      @NonNull ProgressBar progress, @NonNull MaterialButtonToggleGroup splitMode,
      @NonNull MaterialToolbar toolbar, @NonNull TextView total) {
    this.rootView = rootView;
    this.breakdown = breakdown;
    this.closeButton = closeButton;
    this.customer = customer;
    this.itemsContainer = itemsContainer;
    this.modeItems = modeItems;
    this.modePeople = modePeople;
    this.modeWhole = modeWhole;
    this.orderButton = orderButton;
    this.orderInfo = orderInfo;
    this.payment = payment;
    this.peopleCount = peopleCount;
    this.peopleLayout = peopleLayout;
    this.progress = progress;
    this.splitMode = splitMode;
    this.toolbar = toolbar;
    this.total = total;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTableCloseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTableCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the layout's own root, which bind needs; passing true
    // would return parent instead.
    View root = inflater.inflate(R.layout.activity_table_close, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so a failed lookup throws while the root may already be attached to
    // parent.
    return bind(root);
  }

  /**
   * Needs a root of type LinearLayout whose descendants carry all sixteen ids; findChildViewById
   * looks below the root, not at the root itself.
   */
  @NonNull
  public static ActivityTableCloseBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn and stops at the first one that is missing.
    int id;
    // The lookups run in the order listed, and the first null leaves the block with id still set
    // to that view's id; if both orderInfo and total are missing, only orderInfo is reported
    // because it is checked first.
    missingId: {
      id = R.id.breakdown;
      TextView breakdown = ViewBindings.findChildViewById(rootView, id);
      if (breakdown == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.modeItems;
      MaterialButton modeItems = ViewBindings.findChildViewById(rootView, id);
      if (modeItems == null) {
        break missingId;
      }

      id = R.id.modePeople;
      MaterialButton modePeople = ViewBindings.findChildViewById(rootView, id);
      if (modePeople == null) {
        break missingId;
      }

      id = R.id.modeWhole;
      MaterialButton modeWhole = ViewBindings.findChildViewById(rootView, id);
      if (modeWhole == null) {
        break missingId;
      }

      id = R.id.orderButton;
      MaterialButton orderButton = ViewBindings.findChildViewById(rootView, id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.orderInfo;
      TextView orderInfo = ViewBindings.findChildViewById(rootView, id);
      if (orderInfo == null) {
        break missingId;
      }

      id = R.id.payment;
      Spinner payment = ViewBindings.findChildViewById(rootView, id);
      if (payment == null) {
        break missingId;
      }

      id = R.id.peopleCount;
      TextInputEditText peopleCount = ViewBindings.findChildViewById(rootView, id);
      if (peopleCount == null) {
        break missingId;
      }

      id = R.id.peopleLayout;
      TextInputLayout peopleLayout = ViewBindings.findChildViewById(rootView, id);
      if (peopleLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.splitMode;
      MaterialButtonToggleGroup splitMode = ViewBindings.findChildViewById(rootView, id);
      if (splitMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a LinearLayout fails here
      // with ClassCastException rather than the missing-view message.
      return new ActivityTableCloseBinding((LinearLayout) rootView, breakdown, closeButton,
          customer, itemsContainer, modeItems, modePeople, modeWhole, orderButton, orderInfo,
          payment, peopleCount, peopleLayout, progress, splitMode, toolbar, total);
    }
    // Reached only through a break; the numeric id becomes its package:type/entry resource name,
    // for example one ending in id/orderInfo, and that name goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
