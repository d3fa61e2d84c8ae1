/*
 * Wraps an inflated dialog_order_summary layout in an object that holds typed references to
 * sixteen of its child views plus the root LinearLayout. Callers get an instance either from
 * inflate, which inflates the layout and then calls bind, or by passing an existing view straight
 * to bind. bind finds each required child once, in a fixed order, and then calls the private
 * constructor. No instance is built unless every child is found, and the root is a LinearLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogOrderSummaryBinding implements ViewBinding {
  /**
   * This is the exact view given to bind; getRoot returns it, and it is the view to attach or
   * show, since every public field below is a descendant of it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is final and non-null once an instance exists, because bind throws
   * before calling the constructor if any lookup fails.
   */
  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextInputEditText cityInput;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final MaterialButton createOrderButton;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText neighborhoodInput;

  @NonNull
  public final TextInputLayout neighborhoodLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final ChipGroup paymentChips;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final MaterialButton pickTableButton;

  @NonNull
  public final ImageView summaryClose;

  @NonNull
  public final RecyclerView summaryItemsList;

  @NonNull
  public final TextView summaryTitle;

  @NonNull
  public final TextView summaryTotal;

  /**
   * Private, so bind is the only way to build one. The argument order must match the call in bind,
   * because many parameters share a type: nameInput, phoneInput and cityInput are all
   * TextInputEditText, and swapping two would compile and silently cross-wire the fields.
   */
  private DialogOrderSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText addressInput, @NonNull TextInputLayout addressLayout,
      @NonNull TextInputEditText cityInput, @NonNull TextInputLayout cityLayout,
      @NonNull MaterialButton createOrderButton, @NonNull TextInputEditText nameInput,
      @NonNull TextInputEditText neighborhoodInput, @NonNull TextInputLayout neighborhoodLayout,
      @NonNull TextInputEditText notesInput, @NonNull ChipGroup paymentChips,
      @NonNull TextInputEditText phoneInput, @NonNull MaterialButton pickTableButton,
      @NonNull ImageView summaryClose, @NonNull RecyclerView summaryItemsList,
      @NonNull TextView summaryTitle, @NonNull TextView summaryTotal) {
    this.rootView = rootView;
    this.addressInput = addressInput;
    this.addressLayout = addressLayout;
    this.cityInput = cityInput;
    this.cityLayout = cityLayout;
    this.createOrderButton = createOrderButton;
    this.nameInput = nameInput;
    this.neighborhoodInput = neighborhoodInput;
    this.neighborhoodLayout = neighborhoodLayout;
    this.notesInput = notesInput;
    this.paymentChips = paymentChips;
    this.phoneInput = phoneInput;
    this.pickTableButton = pickTableButton;
    this.summaryClose = summaryClose;
    this.summaryItemsList = summaryItemsList;
    this.summaryTitle = summaryTitle;
    this.summaryTotal = summaryTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrderSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied; use the three-argument form when the target container is
    // known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOrderSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in so the inflater can build matching layout params, but attach is always
    // false so the inflated root, not the parent, comes back; attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_order_summary, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, or this line
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrderSummaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup and breaks out on null, so after a break id
    // names the first missing view and later views are never searched. Example: if addressInput
    // and addressLayout are found but cityInput is not, control reaches the throw with id equal to
    // R.id.cityInput.
    missingId: {
      id = R.id.addressInput;
      // findChildViewById searches the descendants of rootView but never rootView itself, so the
      // root cannot satisfy any of these lookups.
      TextInputEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      TextInputLayout addressLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.cityInput;
      TextInputEditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.cityLayout;
      TextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.createOrderButton;
      MaterialButton createOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (createOrderButton == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.neighborhoodInput;
      TextInputEditText neighborhoodInput = ViewBindings.findChildViewById(rootView, id);
      if (neighborhoodInput == null) {
        break missingId;
      }

      id = R.id.neighborhoodLayout;
      TextInputLayout neighborhoodLayout = ViewBindings.findChildViewById(rootView, id);
      if (neighborhoodLayout == null) {
        break missingId;
      }

      id = R.id.notesInput;
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.paymentChips;
      ChipGroup paymentChips = ViewBindings.findChildViewById(rootView, id);
      if (paymentChips == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.pickTableButton;
      MaterialButton pickTableButton = ViewBindings.findChildViewById(rootView, id);
      if (pickTableButton == null) {
        break missingId;
      }

      id = R.id.summaryClose;
      ImageView summaryClose = ViewBindings.findChildViewById(rootView, id);
      if (summaryClose == null) {
        break missingId;
      }

      id = R.id.summaryItemsList;
      RecyclerView summaryItemsList = ViewBindings.findChildViewById(rootView, id);
      if (summaryItemsList == null) {
        break missingId;
      }

      id = R.id.summaryTitle;
      TextView summaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitle == null) {
        break missingId;
      }

      id = R.id.summaryTotal;
      TextView summaryTotal = ViewBindings.findChildViewById(rootView, id);
      if (summaryTotal == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with ClassCastException
      // even when all sixteen children were found.
      return new DialogOrderSummaryBinding((LinearLayout) rootView, addressInput, addressLayout,
          cityInput, cityLayout, createOrderButton, nameInput, neighborhoodInput,
          neighborhoodLayout, notesInput, paymentChips, phoneInput, pickTableButton, summaryClose,
          summaryItemsList, summaryTitle, summaryTotal);
    }
    // getResourceName turns the numeric ID into a package:type/entry name ending in, for example,
    // id/cityInput, so the message names the view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails at bind or inflate time with this message, not
    // later on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
