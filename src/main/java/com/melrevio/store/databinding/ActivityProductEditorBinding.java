/*
 * Holds typed references to every named view of the product editor layout so callers can reach
 * them without repeated ID lookups. The two inflate methods build the view tree from
 * R.layout.activity_product_editor and hand it to bind. bind finds each required child by ID,
 * stops at the first one absent and throws, or else passes all of them to the private constructor.
 * Because bind is the only path to that constructor, every public field of an instance is non-null
 * and refers to a view inside the tree that getRoot returns. The fields are final, so a binding
 * stays tied to one tree, and inflating again yields a new binding.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding, whose one required method is getRoot; the public fields are the named
 * children found beneath that root.
 */
public final class ActivityProductEditorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind was given, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutPanel;

  /**
   * One of five MaterialSwitch fields, along with allowOutSwitch, featuredSwitch, scheduleSwitch
   * and stockSwitch, each bound to its own ID.
   */
  @NonNull
  public final MaterialSwitch activeSwitch;

  @NonNull
  public final LinearLayout addonsContainer;

  @NonNull
  public final LinearLayout addonsPanel;

  @NonNull
  public final MaterialSwitch allowOutSwitch;

  @NonNull
  public final LinearLayout availabilityPanel;

  @NonNull
  public final TextInputEditText availableFromInput;

  @NonNull
  public final TextInputEditText availableUntilInput;

  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final MaterialButton chooseImageButton;

  @NonNull
  public final TextInputEditText compareInput;

  /**
   * day0 to day6 are seven separate CheckBox fields rather than an array, each with its own ID, so
   * code that walks them has to name all seven.
   */
  @NonNull
  public final CheckBox day0;

  @NonNull
  public final CheckBox day1;

  @NonNull
  public final CheckBox day2;

  @NonNull
  public final CheckBox day3;

  @NonNull
  public final CheckBox day4;

  @NonNull
  public final CheckBox day5;

  @NonNull
  public final CheckBox day6;

  @NonNull
  public final TextInputEditText descriptionInput;

  @NonNull
  public final TextInputEditText featuredOrderInput;

  /**
   * TextInputLayout wrappers are bound apart from the TextInputEditText fields;
   * featuredOrderLayout, nameLayout and priceLayout are the only three.
   */
  @NonNull
  public final TextInputLayout featuredOrderLayout;

  @NonNull
  public final MaterialSwitch featuredSwitch;

  @NonNull
  public final ScrollView formScroll;

  @NonNull
  public final TextView imageHint;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextView noAddons;

  @NonNull
  public final TextView pizzaLabel;

  @NonNull
  public final Spinner pizzaSpinner;

  @NonNull
  public final TextInputEditText priceInput;

  @NonNull
  public final TextInputLayout priceLayout;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextInputEditText promoInput;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final LinearLayout scheduleFields;

  @NonNull
  public final MaterialSwitch scheduleSwitch;

  @NonNull
  public final TextInputEditText sortOrderInput;

  @NonNull
  public final LinearLayout stockFields;

  @NonNull
  public final TextInputEditText stockLowInput;

  @NonNull
  public final TextInputEditText stockQuantityInput;

  @NonNull
  public final MaterialSwitch stockSwitch;

  @NonNull
  public final MaterialButton tabAbout;

  @NonNull
  public final MaterialButton tabAddons;

  @NonNull
  public final MaterialButton tabAvailability;

  /**
   * The group and the three buttons tabAbout, tabAddons and tabAvailability are separate fields;
   * bind looks up the buttons before the group.
   */
  @NonNull
  public final MaterialButtonToggleGroup tabGroup;

  /**
   * Last in both the field list and the lookup order of bind, so it is checked only after every
   * other view has been found.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is its only caller; it receives views already checked for null and stores
   * them as they are. Adding a view means adding a parameter here, an assignment below and a
   * lookup in bind, and keeping the argument order at the end of bind in step with this list.
   */
  private ActivityProductEditorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aboutPanel, @NonNull MaterialSwitch activeSwitch,
      @NonNull LinearLayout addonsContainer, @NonNull LinearLayout addonsPanel,
      @NonNull MaterialSwitch allowOutSwitch, @NonNull LinearLayout availabilityPanel,
      @NonNull TextInputEditText availableFromInput,
      @NonNull TextInputEditText availableUntilInput, @NonNull Spinner categorySpinner,
      @NonNull MaterialButton chooseImageButton, @NonNull TextInputEditText compareInput,
      @NonNull CheckBox day0, @NonNull CheckBox day1, @NonNull CheckBox day2, @NonNull CheckBox day3,
      @NonNull CheckBox day4, @NonNull CheckBox day5, @NonNull CheckBox day6,
      @NonNull TextInputEditText descriptionInput, @NonNull TextInputEditText featuredOrderInput,
      @NonNull TextInputLayout featuredOrderLayout, @NonNull MaterialSwitch featuredSwitch,
      @NonNull ScrollView formScroll, @NonNull TextView imageHint,
      @NonNull TextInputEditText nameInput, @NonNull TextInputLayout nameLayout,
      @NonNull TextView noAddons, @NonNull TextView pizzaLabel, @NonNull Spinner pizzaSpinner,
      @NonNull TextInputEditText priceInput, @NonNull TextInputLayout priceLayout,
      @NonNull ImageView productImage, @NonNull ProgressBar progress,
      @NonNull TextInputEditText promoInput, @NonNull MaterialButton saveButton,
      @NonNull LinearLayout scheduleFields, @NonNull MaterialSwitch scheduleSwitch,
      @NonNull TextInputEditText sortOrderInput, @NonNull LinearLayout stockFields,
      @NonNull TextInputEditText stockLowInput, @NonNull TextInputEditText stockQuantityInput,
      @NonNull MaterialSwitch stockSwitch, @NonNull MaterialButton tabAbout,
      @NonNull MaterialButton tabAddons, @NonNull MaterialButton tabAvailability,
      @NonNull MaterialButtonToggleGroup tabGroup, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.aboutPanel = aboutPanel;
    this.activeSwitch = activeSwitch;
    this.addonsContainer = addonsContainer;
    this.addonsPanel = addonsPanel;
    this.allowOutSwitch = allowOutSwitch;
    this.availabilityPanel = availabilityPanel;
    this.availableFromInput = availableFromInput;
    this.availableUntilInput = availableUntilInput;
    this.categorySpinner = categorySpinner;
    this.chooseImageButton = chooseImageButton;
    this.compareInput = compareInput;
    this.day0 = day0;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.descriptionInput = descriptionInput;
    this.featuredOrderInput = featuredOrderInput;
    this.featuredOrderLayout = featuredOrderLayout;
    this.featuredSwitch = featuredSwitch;
    this.formScroll = formScroll;
    this.imageHint = imageHint;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.noAddons = noAddons;
    this.pizzaLabel = pizzaLabel;
    this.pizzaSpinner = pizzaSpinner;
    this.priceInput = priceInput;
    this.priceLayout = priceLayout;
    this.productImage = productImage;
    this.progress = progress;
    this.promoInput = promoInput;
    this.saveButton = saveButton;
    this.scheduleFields = scheduleFields;
    this.scheduleSwitch = scheduleSwitch;
    this.sortOrderInput = sortOrderInput;
    this.stockFields = stockFields;
    this.stockLowInput = stockLowInput;
    this.stockQuantityInput = stockQuantityInput;
    this.stockSwitch = stockSwitch;
    this.tabAbout = tabAbout;
    this.tabAddons = tabAddons;
    this.tabAvailability = tabAvailability;
    this.tabGroup = tabGroup;
    this.toolbar = toolbar;
  }

  /**
   * Returns the view bind was given; every other field lies beneath it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater drops the layout params from the root's XML
   * attributes and the view is attached nowhere; the caller has to place it.
   */
  @NonNull
  public static ActivityProductEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, LayoutInflater uses it to build layout params for the root from its XML
   * attributes, even though attachment is handled separately below.
   */
  @NonNull
  public static ActivityProductEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the new root rather than parent; with true it would
    // return parent, and bind would then receive the wrong view.
    View root = inflater.inflate(R.layout.activity_product_editor, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so each applies the same required-view check.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the cast in the return throws ClassCastException, and it
   * must contain every ID looked up below. Lookups run in field-name order and stop at the first
   * null, so a tree missing both day3 and toolbar reports only day3.
   */
  @NonNull
  public static ActivityProductEditorBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported below.
    int id;
    // The labeled block lets any failed lookup jump to the error code after it with one break, and
    // reaching the return at its end means every lookup succeeded. id is set before each lookup so
    // that after a break it still holds the ID that was not found.
    missingId: {
      id = R.id.aboutPanel;
      // findChildViewById searches the children of rootView rather than rootView itself, returning
      // null when nothing matches, which these checks rely on. The result type comes from the
      // local variable, so a view with this ID but of another class fails with ClassCastException
      // instead of returning null.
      LinearLayout aboutPanel = ViewBindings.findChildViewById(rootView, id);
      if (aboutPanel == null) {
        break missingId;
      }

      id = R.id.activeSwitch;
      MaterialSwitch activeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (activeSwitch == null) {
        break missingId;
      }

      id = R.id.addonsContainer;
      LinearLayout addonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (addonsContainer == null) {
        break missingId;
      }

      id = R.id.addonsPanel;
      LinearLayout addonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (addonsPanel == null) {
        break missingId;
      }

      id = R.id.allowOutSwitch;
      MaterialSwitch allowOutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowOutSwitch == null) {
        break missingId;
      }

      id = R.id.availabilityPanel;
      LinearLayout availabilityPanel = ViewBindings.findChildViewById(rootView, id);
      if (availabilityPanel == null) {
        break missingId;
      }

      id = R.id.availableFromInput;
      TextInputEditText availableFromInput = ViewBindings.findChildViewById(rootView, id);
      if (availableFromInput == null) {
        break missingId;
      }

      id = R.id.availableUntilInput;
      TextInputEditText availableUntilInput = ViewBindings.findChildViewById(rootView, id);
      if (availableUntilInput == null) {
        break missingId;
      }

      id = R.id.categorySpinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }

      id = R.id.chooseImageButton;
      MaterialButton chooseImageButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseImageButton == null) {
        break missingId;
      }

      id = R.id.compareInput;
      TextInputEditText compareInput = ViewBindings.findChildViewById(rootView, id);
      if (compareInput == null) {
        break missingId;
      }

      // The seven day checkboxes are looked up one at a time in index order; each is required, so
      // removing any one from the layout makes bind throw.
      id = R.id.day0;
      CheckBox day0 = ViewBindings.findChildViewById(rootView, id);
      if (day0 == null) {
        break missingId;
      }

      id = R.id.day1;
      CheckBox day1 = ViewBindings.findChildViewById(rootView, id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day2;
      CheckBox day2 = ViewBindings.findChildViewById(rootView, id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.day3;
      CheckBox day3 = ViewBindings.findChildViewById(rootView, id);
      if (day3 == null) {
        break missingId;
      }

      id = R.id.day4;
      CheckBox day4 = ViewBindings.findChildViewById(rootView, id);
      if (day4 == null) {
        break missingId;
      }

      id = R.id.day5;
      CheckBox day5 = ViewBindings.findChildViewById(rootView, id);
      if (day5 == null) {
        break missingId;
      }

      id = R.id.day6;
      CheckBox day6 = ViewBindings.findChildViewById(rootView, id);
      if (day6 == null) {
        break missingId;
      }

      id = R.id.descriptionInput;
      TextInputEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.featuredOrderInput;
      TextInputEditText featuredOrderInput = ViewBindings.findChildViewById(rootView, id);
      if (featuredOrderInput == null) {
        break missingId;
      }

      id = R.id.featuredOrderLayout;
      TextInputLayout featuredOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (featuredOrderLayout == null) {
        break missingId;
      }

      id = R.id.featuredSwitch;
      MaterialSwitch featuredSwitch = ViewBindings.findChildViewById(rootView, id);
      if (featuredSwitch == null) {
        break missingId;
      }

      id = R.id.formScroll;
      ScrollView formScroll = ViewBindings.findChildViewById(rootView, id);
      if (formScroll == null) {
        break missingId;
      }

      id = R.id.imageHint;
      TextView imageHint = ViewBindings.findChildViewById(rootView, id);
      if (imageHint == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.noAddons;
      TextView noAddons = ViewBindings.findChildViewById(rootView, id);
      if (noAddons == null) {
        break missingId;
      }

      id = R.id.pizzaLabel;
      TextView pizzaLabel = ViewBindings.findChildViewById(rootView, id);
      if (pizzaLabel == null) {
        break missingId;
      }

      id = R.id.pizzaSpinner;
      Spinner pizzaSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pizzaSpinner == null) {
        break missingId;
      }

      id = R.id.priceInput;
      TextInputEditText priceInput = ViewBindings.findChildViewById(rootView, id);
      if (priceInput == null) {
        break missingId;
      }

      id = R.id.priceLayout;
      TextInputLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.productImage;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.promoInput;
      TextInputEditText promoInput = ViewBindings.findChildViewById(rootView, id);
      if (promoInput == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scheduleFields;
      LinearLayout scheduleFields = ViewBindings.findChildViewById(rootView, id);
      if (scheduleFields == null) {
        break missingId;
      }

      id = R.id.scheduleSwitch;
      MaterialSwitch scheduleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (scheduleSwitch == null) {
        break missingId;
      }

      id = R.id.sortOrderInput;
      TextInputEditText sortOrderInput = ViewBindings.findChildViewById(rootView, id);
      if (sortOrderInput == null) {
        break missingId;
      }

      id = R.id.stockFields;
      LinearLayout stockFields = ViewBindings.findChildViewById(rootView, id);
      if (stockFields == null) {
        break missingId;
      }

      id = R.id.stockLowInput;
      TextInputEditText stockLowInput = ViewBindings.findChildViewById(rootView, id);
      if (stockLowInput == null) {
        break missingId;
      }

      id = R.id.stockQuantityInput;
      TextInputEditText stockQuantityInput = ViewBindings.findChildViewById(rootView, id);
      if (stockQuantityInput == null) {
        break missingId;
      }

      id = R.id.stockSwitch;
      MaterialSwitch stockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stockSwitch == null) {
        break missingId;
      }

      id = R.id.tabAbout;
      MaterialButton tabAbout = ViewBindings.findChildViewById(rootView, id);
      if (tabAbout == null) {
        break missingId;
      }

      id = R.id.tabAddons;
      MaterialButton tabAddons = ViewBindings.findChildViewById(rootView, id);
      if (tabAddons == null) {
        break missingId;
      }

      id = R.id.tabAvailability;
      MaterialButton tabAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tabAvailability == null) {
        break missingId;
      }

      id = R.id.tabGroup;
      MaterialButtonToggleGroup tabGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabGroup == null) {
        break missingId;
      }

      // Final lookup; once toolbar is found, control falls through to the return below.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share a type, such as the
      // TextInputEditText inputs, so a swap here would still compile but would bind views to the
      // wrong fields.
      return new ActivityProductEditorBinding((LinearLayout) rootView, aboutPanel, activeSwitch,
          addonsContainer, addonsPanel, allowOutSwitch, availabilityPanel, availableFromInput,
          availableUntilInput, categorySpinner, chooseImageButton, compareInput, day0, day1, day2,
          day3, day4, day5, day6, descriptionInput, featuredOrderInput, featuredOrderLayout,
          featuredSwitch, formScroll, imageHint, nameInput, nameLayout, noAddons, pizzaLabel,
          pizzaSpinner, priceInput, priceLayout, productImage, progress, promoInput, saveButton,
          scheduleFields, scheduleSwitch, sortOrderInput, stockFields, stockLowInput,
          stockQuantityInput, stockSwitch, tabAbout, tabAddons, tabAvailability, tabGroup, toolbar);
    }
    // Reached only through a break. getResourceName turns the int ID into its full name in
    // package:type/entry form, so a missing day3 gives a name ending in id/day3 instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries that name and nothing is returned, so a caller never receives a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
