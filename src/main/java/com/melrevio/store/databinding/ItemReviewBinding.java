package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding for item_review. bind fills all 5 view fields or throws, so no field is ever null.
 */
public final class ItemReviewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView reviewCustomer;

  @NonNull
  public final TextView reviewStars;

  @NonNull
  public final TextView reviewOrder;

  @NonNull
  public final TextView reviewComment;

  @NonNull
  public final TextView reviewDate;

  private ItemReviewBinding(@NonNull MaterialCardView rootView, @NonNull TextView reviewCustomer, @NonNull TextView reviewStars, @NonNull TextView reviewOrder, @NonNull TextView reviewComment, @NonNull TextView reviewDate) {
    this.rootView = rootView;
    this.reviewCustomer = reviewCustomer;
    this.reviewStars = reviewStars;
    this.reviewOrder = reviewOrder;
    this.reviewComment = reviewComment;
    this.reviewDate = reviewDate;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.reviewCustomer;
      TextView reviewCustomer = ViewBindings.findChildViewById(rootView, id);
      if (reviewCustomer == null) {
        break missingId;
      }

      id = R.id.reviewStars;
      TextView reviewStars = ViewBindings.findChildViewById(rootView, id);
      if (reviewStars == null) {
        break missingId;
      }

      id = R.id.reviewOrder;
      TextView reviewOrder = ViewBindings.findChildViewById(rootView, id);
      if (reviewOrder == null) {
        break missingId;
      }

      id = R.id.reviewComment;
      TextView reviewComment = ViewBindings.findChildViewById(rootView, id);
      if (reviewComment == null) {
        break missingId;
      }

      id = R.id.reviewDate;
      TextView reviewDate = ViewBindings.findChildViewById(rootView, id);
      if (reviewDate == null) {
        break missingId;
      }

      return new ItemReviewBinding((MaterialCardView) rootView, reviewCustomer, reviewStars, reviewOrder, reviewComment, reviewDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
