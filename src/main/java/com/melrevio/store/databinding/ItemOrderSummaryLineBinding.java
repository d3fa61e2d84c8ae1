package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for item_order_summary_line. bind fills all 10 view fields or throws, so no field is ever null.
 */
public final class ItemOrderSummaryLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lineQty;

  @NonNull
  public final TextView lineTitle;

  @NonNull
  public final TextView lineName;

  @NonNull
  public final TextView linePrice;

  @NonNull
  public final TextView lineTotal;

  @NonNull
  public final TextView lineSub;

  @NonNull
  public final TextView lineAddons;

  @NonNull
  public final MaterialButton lineDec;

  @NonNull
  public final MaterialButton lineInc;

  @NonNull
  public final MaterialButton lineDel;

  private ItemOrderSummaryLineBinding(@NonNull LinearLayout rootView, @NonNull TextView lineQty, @NonNull TextView lineTitle, @NonNull TextView lineName, @NonNull TextView linePrice, @NonNull TextView lineTotal, @NonNull TextView lineSub, @NonNull TextView lineAddons, @NonNull MaterialButton lineDec, @NonNull MaterialButton lineInc, @NonNull MaterialButton lineDel) {
    this.rootView = rootView;
    this.lineQty = lineQty;
    this.lineTitle = lineTitle;
    this.lineName = lineName;
    this.linePrice = linePrice;
    this.lineTotal = lineTotal;
    this.lineSub = lineSub;
    this.lineAddons = lineAddons;
    this.lineDec = lineDec;
    this.lineInc = lineInc;
    this.lineDel = lineDel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderSummaryLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderSummaryLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_order_summary_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderSummaryLineBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.lineQty;
      TextView lineQty = ViewBindings.findChildViewById(rootView, id);
      if (lineQty == null) {
        break missingId;
      }

      id = R.id.lineTitle;
      TextView lineTitle = ViewBindings.findChildViewById(rootView, id);
      if (lineTitle == null) {
        break missingId;
      }

      id = R.id.lineName;
      TextView lineName = ViewBindings.findChildViewById(rootView, id);
      if (lineName == null) {
        break missingId;
      }

      id = R.id.linePrice;
      TextView linePrice = ViewBindings.findChildViewById(rootView, id);
      if (linePrice == null) {
        break missingId;
      }

      id = R.id.lineTotal;
      TextView lineTotal = ViewBindings.findChildViewById(rootView, id);
      if (lineTotal == null) {
        break missingId;
      }

      id = R.id.lineSub;
      TextView lineSub = ViewBindings.findChildViewById(rootView, id);
      if (lineSub == null) {
        break missingId;
      }

      id = R.id.lineAddons;
      TextView lineAddons = ViewBindings.findChildViewById(rootView, id);
      if (lineAddons == null) {
        break missingId;
      }

      id = R.id.lineDec;
      MaterialButton lineDec = ViewBindings.findChildViewById(rootView, id);
      if (lineDec == null) {
        break missingId;
      }

      id = R.id.lineInc;
      MaterialButton lineInc = ViewBindings.findChildViewById(rootView, id);
      if (lineInc == null) {
        break missingId;
      }

      id = R.id.lineDel;
      MaterialButton lineDel = ViewBindings.findChildViewById(rootView, id);
      if (lineDel == null) {
        break missingId;
      }

      return new ItemOrderSummaryLineBinding((LinearLayout) rootView, lineQty, lineTitle, lineName, linePrice, lineTotal, lineSub, lineAddons, lineDec, lineInc, lineDel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
