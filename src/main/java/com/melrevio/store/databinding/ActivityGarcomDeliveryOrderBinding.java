/*
 * Keeps one final reference to each view of the activity_garcom_delivery_order layout, so callers
 * reach inputs, buttons and toggle groups through fields rather than repeated id lookups.
 * Instances come only from the static methods. Either inflate overload builds the view tree and
 * passes its root to bind. bind looks up every required view by id and throws at the first one it
 * cannot find; otherwise it hands all of them to the private constructor. The object then holds
 * nothing but these references, and getRoot returns the top LinearLayout for the caller to
 * display.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public final class ActivityGarcomDeliveryOrderBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; its type is LinearLayout because bind casts the
   * given root to that type before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addItemButton;

  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final MaterialButton calcFeeButton;

  @NonNull
  public final LinearLayout cartContainer;

  @NonNull
  public final TextView cartTotalText;

  /**
   * Looked up under its own id, separately from cashReceivedLayout, so code can work with the
   * TextInputLayout and the edit field as two distinct views.
   */
  @NonNull
  public final TextInputEditText cashReceivedInput;

  @NonNull
  public final TextInputLayout cashReceivedLayout;

  @NonNull
  public final TextInputEditText cityInput;

  @NonNull
  public final TextView feeText;

  @NonNull
  public final MaterialButton lookupButton;

  @NonNull
  public final TextInputEditText mapsLinkInput;

  /**
   * The four payment buttons and methodGroup are bound as five separate fields, so a caller can
   * read the group's state and still refer to, compare against or change a specific button.
   */
  @NonNull
  public final MaterialButton methodCash;

  @NonNull
  public final MaterialButton methodCredit;

  @NonNull
  public final MaterialButton methodDebit;

  @NonNull
  public final MaterialButtonToggleGroup methodGroup;

  @NonNull
  public final MaterialButton methodPix;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText neighborhoodInput;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextInputEditText referenceInput;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * whenDelivery and whenNow are likewise bound individually next to whenGroup, so each option can
   * be addressed directly.
   */
  @NonNull
  public final MaterialButton whenDelivery;

  @NonNull
  public final MaterialButtonToggleGroup whenGroup;

  @NonNull
  public final MaterialButton whenNow;

  private ActivityGarcomDeliveryOrderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addItemButton, @NonNull TextInputEditText addressInput,
      @NonNull MaterialButton calcFeeButton, @NonNull LinearLayout cartContainer,
      @NonNull TextView cartTotalText, @NonNull TextInputEditText cashReceivedInput,
      @NonNull TextInputLayout cashReceivedLayout, @NonNull TextInputEditText cityInput,
      @NonNull TextView feeText, @NonNull MaterialButton lookupButton,
      @NonNull TextInputEditText mapsLinkInput, @NonNull MaterialButton methodCash,
      @NonNull MaterialButton methodCredit, @NonNull MaterialButton methodDebit,
      @NonNull MaterialButtonToggleGroup methodGroup, @NonNull MaterialButton methodPix,
      @NonNull TextInputEditText nameInput, @NonNull TextInputEditText neighborhoodInput,
      @NonNull TextInputEditText notesInput, @NonNull TextInputEditText phoneInput,
      @NonNull ProgressBar progress, @NonNull TextInputEditText referenceInput,
      @NonNull MaterialButton submitButton, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton whenDelivery, @NonNull MaterialButtonToggleGroup whenGroup,
      @NonNull MaterialButton whenNow) {
    // Plain assignments: no view is altered, and since every field is final the references never
    // change for the life of the binding.
    this.rootView = rootView;
    this.addItemButton = addItemButton;
    this.addressInput = addressInput;
    this.calcFeeButton = calcFeeButton;
    this.cartContainer = cartContainer;
    this.cartTotalText = cartTotalText;
    this.cashReceivedInput = cashReceivedInput;
    this.cashReceivedLayout = cashReceivedLayout;
    this.cityInput = cityInput;
    this.feeText = feeText;
    this.lookupButton = lookupButton;
    this.mapsLinkInput = mapsLinkInput;
    this.methodCash = methodCash;
    this.methodCredit = methodCredit;
    this.methodDebit = methodDebit;
    this.methodGroup = methodGroup;
    this.methodPix = methodPix;
    this.nameInput = nameInput;
    this.neighborhoodInput = neighborhoodInput;
    this.notesInput = notesInput;
    this.phoneInput = phoneInput;
    this.progress = progress;
    this.referenceInput = referenceInput;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
    this.whenDelivery = whenDelivery;
    this.whenGroup = whenGroup;
    this.whenNow = whenNow;
  }

  /**
   * Returns the same LinearLayout that was passed to the constructor on every call; this is the
   * view to place on screen, and every bound field was found inside it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root's layout parameters from the XML are not
   * resolved against any container until the caller adds the root somewhere.
   */
  @NonNull
  public static ActivityGarcomDeliveryOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGarcomDeliveryOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when a parent is given it is still used to build
    // the root's layout parameters, and attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_garcom_delivery_order, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws a
    // NullPointerException; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing one of the ids fails in bind the same way
    // it would for a caller binding an existing view.
    return bind(root);
  }

  /**
   * Precondition: rootView is a LinearLayout containing a view for each of the 27 ids looked up
   * below; views hidden by visibility still count, since lookup by id does not depend on
   * visibility.
   */
  @NonNull
  public static ActivityGarcomDeliveryOrderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw after it; id always holds
    // the id of the lookup just attempted, so it names the view that was not found.
    missingId: {
      // Lookups run in a fixed order by field name; if several views are missing, only the first
      // in this order is reported. Example: if addItemButton is found but addressInput is not, the
      // block exits with id equal to R.id.addressInput.
      id = R.id.addItemButton;
      MaterialButton addItemButton = ViewBindings.findChildViewById(rootView, id);
      if (addItemButton == null) {
        break missingId;
      }

      id = R.id.addressInput;
      TextInputEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.calcFeeButton;
      MaterialButton calcFeeButton = ViewBindings.findChildViewById(rootView, id);
      if (calcFeeButton == null) {
        break missingId;
      }

      id = R.id.cartContainer;
      LinearLayout cartContainer = ViewBindings.findChildViewById(rootView, id);
      if (cartContainer == null) {
        break missingId;
      }

      id = R.id.cartTotalText;
      TextView cartTotalText = ViewBindings.findChildViewById(rootView, id);
      if (cartTotalText == null) {
        break missingId;
      }

      id = R.id.cashReceivedInput;
      TextInputEditText cashReceivedInput = ViewBindings.findChildViewById(rootView, id);
      if (cashReceivedInput == null) {
        break missingId;
      }

      id = R.id.cashReceivedLayout;
      TextInputLayout cashReceivedLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashReceivedLayout == null) {
        break missingId;
      }

      id = R.id.cityInput;
      TextInputEditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.feeText;
      TextView feeText = ViewBindings.findChildViewById(rootView, id);
      if (feeText == null) {
        break missingId;
      }

      id = R.id.lookupButton;
      MaterialButton lookupButton = ViewBindings.findChildViewById(rootView, id);
      if (lookupButton == null) {
        break missingId;
      }

      id = R.id.mapsLinkInput;
      TextInputEditText mapsLinkInput = ViewBindings.findChildViewById(rootView, id);
      if (mapsLinkInput == null) {
        break missingId;
      }

      id = R.id.methodCash;
      MaterialButton methodCash = ViewBindings.findChildViewById(rootView, id);
      if (methodCash == null) {
        break missingId;
      }

      id = R.id.methodCredit;
      MaterialButton methodCredit = ViewBindings.findChildViewById(rootView, id);
      if (methodCredit == null) {
        break missingId;
      }

      id = R.id.methodDebit;
      MaterialButton methodDebit = ViewBindings.findChildViewById(rootView, id);
      if (methodDebit == null) {
        break missingId;
      }

      id = R.id.methodGroup;
      MaterialButtonToggleGroup methodGroup = ViewBindings.findChildViewById(rootView, id);
      if (methodGroup == null) {
        break missingId;
      }

      id = R.id.methodPix;
      MaterialButton methodPix = ViewBindings.findChildViewById(rootView, id);
      if (methodPix == null) {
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

      id = R.id.notesInput;
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.referenceInput;
      TextInputEditText referenceInput = ViewBindings.findChildViewById(rootView, id);
      if (referenceInput == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.whenDelivery;
      MaterialButton whenDelivery = ViewBindings.findChildViewById(rootView, id);
      if (whenDelivery == null) {
        break missingId;
      }

      id = R.id.whenGroup;
      MaterialButtonToggleGroup whenGroup = ViewBindings.findChildViewById(rootView, id);
      if (whenGroup == null) {
        break missingId;
      }

      id = R.id.whenNow;
      MaterialButton whenNow = ViewBindings.findChildViewById(rootView, id);
      if (whenNow == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The cast of rootView to LinearLayout comes
      // last, so a root of another type fails with a ClassCastException rather than the
      // missing-view message.
      return new ActivityGarcomDeliveryOrderBinding((LinearLayout) rootView, addItemButton,
          addressInput, calcFeeButton, cartContainer, cartTotalText, cashReceivedInput,
          cashReceivedLayout, cityInput, feeText, lookupButton, mapsLinkInput, methodCash,
          methodCredit, methodDebit, methodGroup, methodPix, nameInput, neighborhoodInput,
          notesInput, phoneInput, progress, referenceInput, submitButton, toolbar, whenDelivery,
          whenGroup, whenNow);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the addressInput example above yields a message ending in id/addressInput.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException thrown at bind time rather than later at first field
    // use, so a layout that lacks a view fails as soon as it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
