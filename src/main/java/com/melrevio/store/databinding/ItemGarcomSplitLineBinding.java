/*
 * Gives typed access to the splitLabelInput, splitAmountInput, splitMethodSpinner and
 * splitRemoveButton views of the item_garcom_split_line layout, whose root is a LinearLayout.
 * inflate reads the layout and calls bind. bind looks up the four children in that order and
 * passes them to the private constructor. The holder reads no input and fills no spinner; it only
 * exposes the views.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding for item_garcom_split_line. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ItemGarcomSplitLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextInputEditText, so the view under this id must be that class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText splitLabelInput;

  @NonNull
  public final TextInputEditText splitAmountInput;

  /**
   * Holds the Spinner reference only; no adapter is set on it here.
   */
  @NonNull
  public final Spinner splitMethodSpinner;

  @NonNull
  public final MaterialButton splitRemoveButton;

  private ItemGarcomSplitLineBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText splitLabelInput, @NonNull TextInputEditText splitAmountInput, @NonNull Spinner splitMethodSpinner, @NonNull MaterialButton splitRemoveButton) {
    this.rootView = rootView;
    this.splitLabelInput = splitLabelInput;
    this.splitAmountInput = splitAmountInput;
    this.splitMethodSpinner = splitMethodSpinner;
    this.splitRemoveButton = splitRemoveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGarcomSplitLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGarcomSplitLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is then called on it
    // before bind.
    View root = inflater.inflate(R.layout.item_garcom_split_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGarcomSplitLineBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.splitLabelInput;
      TextInputEditText splitLabelInput = ViewBindings.findChildViewById(rootView, id);
      if (splitLabelInput == null) {
        break missingId;
      }

      id = R.id.splitAmountInput;
      TextInputEditText splitAmountInput = ViewBindings.findChildViewById(rootView, id);
      if (splitAmountInput == null) {
        break missingId;
      }

      id = R.id.splitMethodSpinner;
      // The lookups run label, amount, spinner, remove button, so a layout missing both the
      // spinner and the button reports the spinner.
      Spinner splitMethodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (splitMethodSpinner == null) {
        break missingId;
      }

      id = R.id.splitRemoveButton;
      MaterialButton splitRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (splitRemoveButton == null) {
        break missingId;
      }

      // A non-LinearLayout root fails this cast with ClassCastException after all four lookups
      // passed.
      return new ItemGarcomSplitLineBinding((LinearLayout) rootView, splitLabelInput, splitAmountInput, splitMethodSpinner, splitRemoveButton);
    }
    // getResourceName turns the stored id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
