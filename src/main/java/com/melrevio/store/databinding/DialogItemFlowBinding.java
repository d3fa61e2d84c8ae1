/*
 * Binds the dialog_item_flow tree: a root LinearLayout plus ten descendant views stored as final,
 * non-null fields. inflate creates the tree, optionally adds it to a parent, and delegates to
 * bind. bind resolves every id before the private constructor runs, so an instance either has all
 * its views or is never created. stepContent is bound as an empty FrameLayout, and nothing here
 * adds children to it.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;

public final class DialogItemFlowBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it is given to LinearLayout to fill this field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView breadcrumbBadge;

  @NonNull
  public final LinearLayout breadcrumbBar;

  @NonNull
  public final TextView breadcrumbText;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnFinish;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnNote;

  /**
   * An ImageView, not a button, so any click handling must be set on it by other code.
   */
  @NonNull
  public final ImageView flowClose;

  @NonNull
  public final TextView flowTitle;

  @NonNull
  public final FrameLayout stepContent;

  /**
   * Reached only from bind, after all ten lookups have succeeded.
   */
  private DialogItemFlowBinding(@NonNull LinearLayout rootView, @NonNull TextView breadcrumbBadge,
      @NonNull LinearLayout breadcrumbBar, @NonNull TextView breadcrumbText,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnFinish,
      @NonNull MaterialButton btnNext, @NonNull MaterialButton btnNote, @NonNull ImageView flowClose,
      @NonNull TextView flowTitle, @NonNull FrameLayout stepContent) {
    this.rootView = rootView;
    this.breadcrumbBadge = breadcrumbBadge;
    this.breadcrumbBar = breadcrumbBar;
    this.breadcrumbText = breadcrumbText;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.btnNext = btnNext;
    this.btnNote = btnNote;
    this.flowClose = flowClose;
    this.flowTitle = flowTitle;
    this.stepContent = stepContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_item_flow, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every id must be on a descendant of rootView, since findChildViewById searches children and
   * their subtrees, not rootView itself.
   */
  @NonNull
  public static DialogItemFlowBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn and stops at the first one that is missing.
    int id;
    // id keeps the last id tried, so after a break it names the missing view; if btnBack is
    // missing, the later six lookups never run and btnBack is reported even if others are also
    // absent.
    missingId: {
      id = R.id.breadcrumbBadge;
      TextView breadcrumbBadge = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbBadge == null) {
        break missingId;
      }

      id = R.id.breadcrumbBar;
      LinearLayout breadcrumbBar = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbBar == null) {
        break missingId;
      }

      id = R.id.breadcrumbText;
      TextView breadcrumbText = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbText == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnNote;
      MaterialButton btnNote = ViewBindings.findChildViewById(rootView, id);
      if (btnNote == null) {
        break missingId;
      }

      id = R.id.flowClose;
      ImageView flowClose = ViewBindings.findChildViewById(rootView, id);
      if (flowClose == null) {
        break missingId;
      }

      id = R.id.flowTitle;
      TextView flowTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowTitle == null) {
        break missingId;
      }

      id = R.id.stepContent;
      FrameLayout stepContent = ViewBindings.findChildViewById(rootView, id);
      if (stepContent == null) {
        break missingId;
      }

      // A non-LinearLayout root gets past all lookups and fails only here, with
      // ClassCastException.
      return new DialogItemFlowBinding((LinearLayout) rootView, breadcrumbBadge, breadcrumbBar,
          breadcrumbText, btnBack, btnFinish, btnNext, btnNote, flowClose, flowTitle, stepContent);
    }
    // Only reached by a break; the message carries the full resource name, ending in id/btnBack in
    // the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
