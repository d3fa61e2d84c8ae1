/*
 * Wraps an inflated activity_robo_settings tree, holding its root LinearLayout and eleven
 * descendant views as final, non-null fields. Both inflate overloads build the tree and pass it to
 * bind. bind fetches every field by id before the private constructor stores them, so a caller
 * gets either a fully filled object or an exception, never a partly filled one. Code that already
 * holds an inflated tree can call bind directly, and getRoot then returns the view to attach or
 * show.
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
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityRoboSettingsBinding implements ViewBinding {
  /**
   * Is the same object bind received, typed as LinearLayout because bind casts it; getRoot returns
   * it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText botAboutInput;

  @NonNull
  public final TextInputEditText botNameInput;

  @NonNull
  public final TextInputEditText botToneInput;

  @NonNull
  public final LinearLayout centralTab;

  @NonNull
  public final LinearLayout disabledBanner;

  @NonNull
  public final MaterialSwitch orderTakerSwitch;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton saveInteracoesButton;

  @NonNull
  public final TextView statusPill;

  @NonNull
  public final MaterialButton toggleBotButton;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityRoboSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText botAboutInput, @NonNull TextInputEditText botNameInput,
      @NonNull TextInputEditText botToneInput, @NonNull LinearLayout centralTab,
      @NonNull LinearLayout disabledBanner, @NonNull MaterialSwitch orderTakerSwitch,
      @NonNull ProgressBar progress, @NonNull MaterialButton saveInteracoesButton,
      @NonNull TextView statusPill, @NonNull MaterialButton toggleBotButton,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.botAboutInput = botAboutInput;
    this.botNameInput = botNameInput;
    this.botToneInput = botToneInput;
    this.centralTab = centralTab;
    this.disabledBanner = disabledBanner;
    this.orderTakerSwitch = orderTakerSwitch;
    this.progress = progress;
    this.saveInteracoesButton = saveInteracoesButton;
    this.statusPill = statusPill;
    this.toggleBotButton = toggleBotButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoboSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a detached tree whose root gets no layout params from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoboSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false because with true the inflater returns parent instead of the
    // new root, and bind needs the root; parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_robo_settings, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    // Runs after any attach, so a missing view still throws even though the root may already sit
    // inside parent.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the root's children and their subtrees, not the root
   * itself, so each id must belong to a descendant.
   */
  @NonNull
  public static ActivityRoboSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn and stops at the first one that is missing.
    int id;
    // id is set before each lookup so that after a break it still names the view that was missing;
    // if botAboutInput and botNameInput are found but botToneInput is not, the remaining eight
    // lookups are skipped and the message names botToneInput.
    missingId: {
      id = R.id.botAboutInput;
      TextInputEditText botAboutInput = ViewBindings.findChildViewById(rootView, id);
      if (botAboutInput == null) {
        break missingId;
      }

      id = R.id.botNameInput;
      TextInputEditText botNameInput = ViewBindings.findChildViewById(rootView, id);
      if (botNameInput == null) {
        break missingId;
      }

      id = R.id.botToneInput;
      TextInputEditText botToneInput = ViewBindings.findChildViewById(rootView, id);
      if (botToneInput == null) {
        break missingId;
      }

      id = R.id.centralTab;
      LinearLayout centralTab = ViewBindings.findChildViewById(rootView, id);
      if (centralTab == null) {
        break missingId;
      }

      id = R.id.disabledBanner;
      LinearLayout disabledBanner = ViewBindings.findChildViewById(rootView, id);
      if (disabledBanner == null) {
        break missingId;
      }

      id = R.id.orderTakerSwitch;
      MaterialSwitch orderTakerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (orderTakerSwitch == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saveInteracoesButton;
      MaterialButton saveInteracoesButton = ViewBindings.findChildViewById(rootView, id);
      if (saveInteracoesButton == null) {
        break missingId;
      }

      id = R.id.statusPill;
      TextView statusPill = ViewBindings.findChildViewById(rootView, id);
      if (statusPill == null) {
        break missingId;
      }

      id = R.id.toggleBotButton;
      MaterialButton toggleBotButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleBotButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; a root that is not a LinearLayout fails here
      // with ClassCastException instead of the missing-view message.
      return new ActivityRoboSettingsBinding((LinearLayout) rootView, botAboutInput, botNameInput,
          botToneInput, centralTab, disabledBanner, orderTakerSwitch, progress, saveInteracoesButton,
          statusPill, toggleBotButton, toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full
    // package:type/entry form, ending in id/botToneInput in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
