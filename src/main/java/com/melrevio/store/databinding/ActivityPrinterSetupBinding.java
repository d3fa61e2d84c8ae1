/*
 * Binds the views of the printer setup layout to typed fields, so an activity can reach them
 * without repeated lookups. Callers get an instance from either inflate overload or by calling
 * bind directly on a view they already hold. Both inflate overloads inflate the layout and then
 * hand the root to bind. bind looks up each required child by its id and builds the object only
 * when all twenty are present. Otherwise it throws, naming the first id it could not find. After
 * construction, the instance holds fixed references that are never reassigned.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Implementing ViewBinding lets code that accepts any binding get this screen's root through
 * getRoot. Every view field is final and set once in the constructor.
 */
public final class ActivityPrinterSetupBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is typed LinearLayout because bind casts the root view to
   * that type before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialSwitch autoCutSwitch;

  @NonNull
  public final MaterialSwitch autoPrintSwitch;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final LinearLayout devicesContainer;

  @NonNull
  public final TextView emptyDevices;

  @NonNull
  public final TextInputEditText footerMessageInput;

  @NonNull
  public final ScrollView infoTab;

  @NonNull
  public final LinearLayout mensagemTab;

  @NonNull
  public final MaterialButton noPrinterButton;

  @NonNull
  public final MaterialButton openBluetoothButton;

  @NonNull
  public final RadioButton paper58Radio;

  @NonNull
  public final RadioButton paper80Radio;

  @NonNull
  public final RadioGroup paperWidthGroup;

  @NonNull
  public final TabLayout printerTabs;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final MaterialButton saveFooterMessageButton;

  @NonNull
  public final TextView selectionStatus;

  @NonNull
  public final MaterialButton testButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only path that creates instances, and it calls this only after every
   * lookup has returned a non-null view.
   */
  private ActivityPrinterSetupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialSwitch autoCutSwitch, @NonNull MaterialSwitch autoPrintSwitch,
      @NonNull MaterialButton continueButton, @NonNull LinearLayout devicesContainer,
      @NonNull TextView emptyDevices, @NonNull TextInputEditText footerMessageInput,
      @NonNull ScrollView infoTab, @NonNull LinearLayout mensagemTab,
      @NonNull MaterialButton noPrinterButton, @NonNull MaterialButton openBluetoothButton,
      @NonNull RadioButton paper58Radio, @NonNull RadioButton paper80Radio,
      @NonNull RadioGroup paperWidthGroup, @NonNull TabLayout printerTabs,
      @NonNull ProgressBar progress, @NonNull MaterialButton refreshButton,
      @NonNull MaterialButton saveFooterMessageButton, @NonNull TextView selectionStatus,
      @NonNull MaterialButton testButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.autoCutSwitch = autoCutSwitch;
    this.autoPrintSwitch = autoPrintSwitch;
    this.continueButton = continueButton;
    this.devicesContainer = devicesContainer;
    this.emptyDevices = emptyDevices;
    this.footerMessageInput = footerMessageInput;
    this.infoTab = infoTab;
    this.mensagemTab = mensagemTab;
    this.noPrinterButton = noPrinterButton;
    this.openBluetoothButton = openBluetoothButton;
    this.paper58Radio = paper58Radio;
    this.paper80Radio = paper80Radio;
    this.paperWidthGroup = paperWidthGroup;
    this.printerTabs = printerTabs;
    this.progress = progress;
    this.refreshButton = refreshButton;
    this.saveFooterMessageButton = saveFooterMessageButton;
    this.selectionStatus = selectionStatus;
    this.testButton = testButton;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same view that was passed to bind, so callers can hand it to setContentView or add
   * it to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrinterSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout params declared on the XML root have no parent to be
    // resolved against, and the returned view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrinterSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true. The parent still
    // shapes the root's layout params, but LayoutInflater returns the inflated root rather than
    // the parent. The attach is then done explicitly below.
    View root = inflater.inflate(R.layout.activity_printer_setup, parent, false);
    // A caller passing true must also pass a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so every way of creating a binding goes through the same id
    // checks and the same failure message.
    return bind(root);
  }

  @NonNull
  public static ActivityPrinterSetupBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value survives a break and can be named in
    // the exception.
    int id;
    // Each lookup assigns id before searching, and any null result breaks out of this block,
    // skipping the return at its end. At the throw, id therefore holds the first missing id in the
    // order checked here, which runs alphabetically by id name.
    missingId: {
      id = R.id.autoCutSwitch;
      // ViewBindings.findChildViewById searches only the views beneath rootView, so an id carried
      // by the root view itself would not be matched.
      MaterialSwitch autoCutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoCutSwitch == null) {
        break missingId;
      }

      id = R.id.autoPrintSwitch;
      MaterialSwitch autoPrintSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoPrintSwitch == null) {
        break missingId;
      }

      id = R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.devicesContainer;
      LinearLayout devicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (devicesContainer == null) {
        break missingId;
      }

      id = R.id.emptyDevices;
      TextView emptyDevices = ViewBindings.findChildViewById(rootView, id);
      if (emptyDevices == null) {
        break missingId;
      }

      id = R.id.footerMessageInput;
      TextInputEditText footerMessageInput = ViewBindings.findChildViewById(rootView, id);
      if (footerMessageInput == null) {
        break missingId;
      }

      id = R.id.infoTab;
      ScrollView infoTab = ViewBindings.findChildViewById(rootView, id);
      if (infoTab == null) {
        break missingId;
      }

      id = R.id.mensagemTab;
      LinearLayout mensagemTab = ViewBindings.findChildViewById(rootView, id);
      if (mensagemTab == null) {
        break missingId;
      }

      id = R.id.noPrinterButton;
      MaterialButton noPrinterButton = ViewBindings.findChildViewById(rootView, id);
      if (noPrinterButton == null) {
        break missingId;
      }

      id = R.id.openBluetoothButton;
      MaterialButton openBluetoothButton = ViewBindings.findChildViewById(rootView, id);
      if (openBluetoothButton == null) {
        break missingId;
      }

      id = R.id.paper58Radio;
      RadioButton paper58Radio = ViewBindings.findChildViewById(rootView, id);
      if (paper58Radio == null) {
        break missingId;
      }

      id = R.id.paper80Radio;
      RadioButton paper80Radio = ViewBindings.findChildViewById(rootView, id);
      if (paper80Radio == null) {
        break missingId;
      }

      id = R.id.paperWidthGroup;
      RadioGroup paperWidthGroup = ViewBindings.findChildViewById(rootView, id);
      if (paperWidthGroup == null) {
        break missingId;
      }

      id = R.id.printerTabs;
      TabLayout printerTabs = ViewBindings.findChildViewById(rootView, id);
      if (printerTabs == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.saveFooterMessageButton;
      MaterialButton saveFooterMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveFooterMessageButton == null) {
        break missingId;
      }

      id = R.id.selectionStatus;
      TextView selectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (selectionStatus == null) {
        break missingId;
      }

      id = R.id.testButton;
      MaterialButton testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The cast assumes the root is a
      // LinearLayout, so a root of another type passed to bind fails here with a
      // ClassCastException rather than the missing-view error.
      return new ActivityPrinterSetupBinding((LinearLayout) rootView, autoCutSwitch, autoPrintSwitch,
          continueButton, devicesContainer, emptyDevices, footerMessageInput, infoTab, mensagemTab,
          noPrinterButton, openBluetoothButton, paper58Radio, paper80Radio, paperWidthGroup,
          printerTabs, progress, refreshButton, saveFooterMessageButton, selectionStatus,
          testButton, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if
    // paper80Radio is absent, the message ends with the app's package followed by
    // :id/paper80Radio. An id unknown to these resources makes this call itself throw
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout without a required view stop at bind time, before any field
    // could be read as null by the activity.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
