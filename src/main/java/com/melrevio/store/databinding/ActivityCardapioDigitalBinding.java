/*
 * Wraps the fourteen child views of the activity_cardapio_digital layout in typed, non-null
 * fields. These are a text input, a plain View, two LinearLayouts, an ImageView, a TabLayout, four
 * switches, a progress bar, two buttons and a toolbar. Both inflate overloads end in bind, which
 * can also be called on a tree that is already inflated. bind looks up every view by id in
 * alphabetical order and builds the binding only if all are found. Otherwise it throws with the
 * name of the first missing id, and after construction each field keeps the same view.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public final class ActivityCardapioDigitalBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText colorInput;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View colorPreview;

  @NonNull
  public final LinearLayout colorTab;

  @NonNull
  public final LinearLayout configTab;

  @NonNull
  public final ImageView coverImage;

  /**
   * One of four MaterialSwitch fields, each found under its own id, so the lookup never mixes them
   * up by type.
   */
  @NonNull
  public final MaterialSwitch menuActiveSwitch;

  @NonNull
  public final TabLayout menuTabs;

  @NonNull
  public final MaterialSwitch orderNotesSwitch;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialSwitch qtyClickSwitch;

  @NonNull
  public final MaterialSwitch repeatOrderSwitch;

  @NonNull
  public final MaterialButton saveColorButton;

  @NonNull
  public final MaterialButton saveConfigButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The parameter order matches both the call at the end of bind and the field list. Adding or
   * moving a view means changing both places together.
   */
  private ActivityCardapioDigitalBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText colorInput, @NonNull View colorPreview,
      @NonNull LinearLayout colorTab, @NonNull LinearLayout configTab,
      @NonNull ImageView coverImage, @NonNull MaterialSwitch menuActiveSwitch,
      @NonNull TabLayout menuTabs, @NonNull MaterialSwitch orderNotesSwitch,
      @NonNull ProgressBar progress, @NonNull MaterialSwitch qtyClickSwitch,
      @NonNull MaterialSwitch repeatOrderSwitch, @NonNull MaterialButton saveColorButton,
      @NonNull MaterialButton saveConfigButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.colorInput = colorInput;
    this.colorPreview = colorPreview;
    this.colorTab = colorTab;
    this.configTab = configTab;
    this.coverImage = coverImage;
    this.menuActiveSwitch = menuActiveSwitch;
    this.menuTabs = menuTabs;
    this.orderNotesSwitch = orderNotesSwitch;
    this.progress = progress;
    this.qtyClickSwitch = qtyClickSwitch;
    this.repeatOrderSwitch = repeatOrderSwitch;
    this.saveColorButton = saveColorButton;
    this.saveConfigButton = saveConfigButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCardapioDigitalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCardapioDigitalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attaching happens below. So a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_cardapio_digital, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCardapioDigitalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first null lookup jumps straight to the throw, so later views are never looked up. If
    // coverImage is missing, the four lookups before it have succeeded and id holds coverImage's
    // id, so the remaining nine are not tried.
    missingId: {
      id = R.id.colorInput;
      TextInputEditText colorInput = ViewBindings.findChildViewById(rootView, id);
      if (colorInput == null) {
        break missingId;
      }

      id = R.id.colorPreview;
      View colorPreview = ViewBindings.findChildViewById(rootView, id);
      if (colorPreview == null) {
        break missingId;
      }

      id = R.id.colorTab;
      LinearLayout colorTab = ViewBindings.findChildViewById(rootView, id);
      if (colorTab == null) {
        break missingId;
      }

      id = R.id.configTab;
      LinearLayout configTab = ViewBindings.findChildViewById(rootView, id);
      if (configTab == null) {
        break missingId;
      }

      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.menuActiveSwitch;
      MaterialSwitch menuActiveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (menuActiveSwitch == null) {
        break missingId;
      }

      id = R.id.menuTabs;
      TabLayout menuTabs = ViewBindings.findChildViewById(rootView, id);
      if (menuTabs == null) {
        break missingId;
      }

      id = R.id.orderNotesSwitch;
      MaterialSwitch orderNotesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (orderNotesSwitch == null) {
        break missingId;
      }

      // The progress id is also used in the other bindings here. The lookup searches only under
      // this rootView, so those views do not collide.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.qtyClickSwitch;
      MaterialSwitch qtyClickSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qtyClickSwitch == null) {
        break missingId;
      }

      id = R.id.repeatOrderSwitch;
      MaterialSwitch repeatOrderSwitch = ViewBindings.findChildViewById(rootView, id);
      if (repeatOrderSwitch == null) {
        break missingId;
      }

      id = R.id.saveColorButton;
      MaterialButton saveColorButton = ViewBindings.findChildViewById(rootView, id);
      if (saveColorButton == null) {
        break missingId;
      }

      id = R.id.saveConfigButton;
      MaterialButton saveConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (saveConfigButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casts the root, so a root that is not a LinearLayout gives ClassCastException even when
      // all fourteen views were found.
      return new ActivityCardapioDigitalBinding((LinearLayout) rootView, colorInput, colorPreview,
          colorTab, configTab, coverImage, menuActiveSwitch, menuTabs, orderNotesSwitch, progress,
          qtyClickSwitch, repeatOrderSwitch, saveColorButton, saveConfigButton, toolbar);
    }
    // Builds the message from the id held at the break, which is always the first one in lookup
    // order that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
