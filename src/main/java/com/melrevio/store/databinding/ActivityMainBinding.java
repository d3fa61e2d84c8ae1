/*
 * Turns the activity_main layout into one holder of typed references to its views. Both inflate
 * overloads read the layout and hand the new root to bind. bind looks up each child by id, wraps
 * the drawerContent child in a DrawerContentBinding, and passes everything to the private
 * constructor. bind can also be called on a tree that was inflated elsewhere. The root
 * DrawerLayout is stored twice, once behind getRoot and once as the public drawerLayout field.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binding for activity_main. bind fills all 13 view fields or throws, so no field is ever null.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final FrameLayout statusPos;

  @NonNull
  public final View statusPosDot;

  @NonNull
  public final FrameLayout statusPrinter;

  @NonNull
  public final View statusPrinterDot;

  @NonNull
  public final FrameLayout statusRobot;

  @NonNull
  public final View statusRobotDot;

  @NonNull
  public final FrameLayout statusStore;

  @NonNull
  public final View statusStoreDot;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Holds the nested binding that bind builds from the drawerContent view, not that view itself.
   */
  @NonNull
  public final DrawerContentBinding drawerContent;

  /**
   * Only bind calls this, and only after every lookup has succeeded.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout, @NonNull ImageButton menuButton, @NonNull FrameLayout statusPos, @NonNull View statusPosDot, @NonNull FrameLayout statusPrinter, @NonNull View statusPrinterDot, @NonNull FrameLayout statusRobot, @NonNull View statusRobotDot, @NonNull FrameLayout statusStore, @NonNull View statusStoreDot, @NonNull FrameLayout fragmentContainer, @NonNull BottomNavigationView bottomNavigation, @NonNull DrawerContentBinding drawerContent) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.menuButton = menuButton;
    this.statusPos = statusPos;
    this.statusPosDot = statusPosDot;
    this.statusPrinter = statusPrinter;
    this.statusPrinterDot = statusPrinterDot;
    this.statusRobot = statusRobot;
    this.statusRobotDot = statusRobotDot;
    this.statusStore = statusStore;
    this.statusStoreDot = statusStoreDot;
    this.fragmentContainer = fragmentContainer;
    this.bottomNavigation = bottomNavigation;
    this.drawerContent = drawerContent;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root's layout params are generated for it; attaching is left
    // to the addView below, so when attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the addView, so if a lookup fails the root stays attached to the parent
    // while the exception propagates.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    // Every success returns inside this labeled block; leaving it by break means id still holds
    // the id that was not found.
    missingId: {
      id = R.id.menuButton;
      // findChildViewById searches the descendants of rootView, not rootView itself, which is why
      // the DrawerLayout at the root is cast at the end instead of looked up.
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.statusPos;
      FrameLayout statusPos = ViewBindings.findChildViewById(rootView, id);
      if (statusPos == null) {
        break missingId;
      }

      id = R.id.statusPosDot;
      View statusPosDot = ViewBindings.findChildViewById(rootView, id);
      if (statusPosDot == null) {
        break missingId;
      }

      id = R.id.statusPrinter;
      FrameLayout statusPrinter = ViewBindings.findChildViewById(rootView, id);
      if (statusPrinter == null) {
        break missingId;
      }

      id = R.id.statusPrinterDot;
      View statusPrinterDot = ViewBindings.findChildViewById(rootView, id);
      if (statusPrinterDot == null) {
        break missingId;
      }

      id = R.id.statusRobot;
      FrameLayout statusRobot = ViewBindings.findChildViewById(rootView, id);
      if (statusRobot == null) {
        break missingId;
      }

      id = R.id.statusRobotDot;
      View statusRobotDot = ViewBindings.findChildViewById(rootView, id);
      if (statusRobotDot == null) {
        break missingId;
      }

      id = R.id.statusStore;
      FrameLayout statusStore = ViewBindings.findChildViewById(rootView, id);
      if (statusStore == null) {
        break missingId;
      }

      id = R.id.statusStoreDot;
      View statusStoreDot = ViewBindings.findChildViewById(rootView, id);
      if (statusStoreDot == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.drawerContent;
      View drawerContent = ViewBindings.findChildViewById(rootView, id);
      if (drawerContent == null) {
        break missingId;
      }
      // Only the drawerContent view itself was checked above; whatever DrawerContentBinding.bind
      // requires of the views inside it is left to that method.
      DrawerContentBinding binding_drawerContent = DrawerContentBinding.bind(drawerContent);

      // A root that is not a DrawerLayout makes these casts throw ClassCastException instead of
      // the missing-view error, even when all twelve lookups succeeded.
      return new ActivityMainBinding((DrawerLayout) rootView, (DrawerLayout) rootView, menuButton, statusPos, statusPosDot, statusPrinter, statusPrinterDot, statusRobot, statusRobotDot, statusStore, statusStoreDot, fragmentContainer, bottomNavigation, binding_drawerContent);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing
    // statusPos gives a message ending in id/statusPos; when several views are missing, only the
    // first in lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
