/*
 * Binds the performance layout to twenty-six typed views: eight TextViews, ten MaterialButtons
 * (eight of them named period...), a MaterialButtonToggleGroup, three LinearLayouts, an
 * ImageButton, a ProgressBar, a MaterialToolbar and a SalesBarChartView. Either inflate overload
 * builds the view tree and passes its root to bind. bind looks up each id, and only when all
 * twenty-six are found does it call the private constructor, so a binding never holds a null
 * field. The first id that cannot be found ends bind with a NullPointerException carrying that
 * id's resource name.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.melrevio.store.ui.SalesBarChartView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ActivityPerformanceBinding implements ViewBinding {
  /**
   * Not public: callers reach the root through getRoot, which returns this exact LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView average;

  @NonNull
  public final TextView canceled;

  @NonNull
  public final MaterialButton channelFilterButton;

  /**
   * Declared with the app's own chart class rather than View, so the layout must place that class,
   * or a subclass of it, at this id. Any other type fails the implicit cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final SalesBarChartView chart;

  @NonNull
  public final TextView deliveryFees;

  @NonNull
  public final TextView discounts;

  @NonNull
  public final TextView filteredSummary;

  @NonNull
  public final TextView orders;

  @NonNull
  public final LinearLayout paymentContainer;

  @NonNull
  public final MaterialButton paymentFilterButton;

  @NonNull
  public final MaterialButton period7Days;

  @NonNull
  public final MaterialButton periodCustom;

  /**
   * Found by id like any other view. bind does not check that the period buttons below sit inside
   * this group, so their nesting depends only on the layout.
   */
  @NonNull
  public final MaterialButtonToggleGroup periodGroup;

  @NonNull
  public final TextView periodLabel;

  @NonNull
  public final MaterialButton periodLastMonth;

  @NonNull
  public final MaterialButton periodMonth;

  @NonNull
  public final MaterialButton periodToday;

  @NonNull
  public final MaterialButton periodWeek;

  @NonNull
  public final MaterialButton periodYear;

  @NonNull
  public final MaterialButton periodYesterday;

  /**
   * Typed as a plain ImageButton rather than a MaterialButton, so only ImageButton methods are
   * available here without a cast.
   */
  @NonNull
  public final ImageButton printButton;

  @NonNull
  public final LinearLayout productsContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView revenue;

  @NonNull
  public final LinearLayout sourceContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Takes the root first, then the twenty-six views in alphabetical order. Since bind is the only
   * creator, adding a view means adding a field, a parameter here and a lookup in bind, all in
   * matching order.
   */
  private ActivityPerformanceBinding(@NonNull LinearLayout rootView, @NonNull TextView average,
      @NonNull TextView canceled, @NonNull MaterialButton channelFilterButton,
      @NonNull SalesBarChartView chart, @NonNull TextView deliveryFees, @NonNull TextView discounts,
      @NonNull TextView filteredSummary, @NonNull TextView orders,
      @NonNull LinearLayout paymentContainer, @NonNull MaterialButton paymentFilterButton,
      @NonNull MaterialButton period7Days, @NonNull MaterialButton periodCustom,
      @NonNull MaterialButtonToggleGroup periodGroup, @NonNull TextView periodLabel,
      @NonNull MaterialButton periodLastMonth, @NonNull MaterialButton periodMonth,
      @NonNull MaterialButton periodToday, @NonNull MaterialButton periodWeek,
      @NonNull MaterialButton periodYear, @NonNull MaterialButton periodYesterday,
      @NonNull ImageButton printButton, @NonNull LinearLayout productsContainer,
      @NonNull ProgressBar progress, @NonNull TextView revenue,
      @NonNull LinearLayout sourceContainer, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.average = average;
    this.canceled = canceled;
    this.channelFilterButton = channelFilterButton;
    this.chart = chart;
    this.deliveryFees = deliveryFees;
    this.discounts = discounts;
    this.filteredSummary = filteredSummary;
    this.orders = orders;
    this.paymentContainer = paymentContainer;
    this.paymentFilterButton = paymentFilterButton;
    this.period7Days = period7Days;
    this.periodCustom = periodCustom;
    this.periodGroup = periodGroup;
    this.periodLabel = periodLabel;
    this.periodLastMonth = periodLastMonth;
    this.periodMonth = periodMonth;
    this.periodToday = periodToday;
    this.periodWeek = periodWeek;
    this.periodYear = periodYear;
    this.periodYesterday = periodYesterday;
    this.printButton = printButton;
    this.productsContainer = productsContainer;
    this.progress = progress;
    this.revenue = revenue;
    this.sourceContainer = sourceContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attachment, and attaching is done by the addView
    // below instead. The parent is still used for layout params, so a caller passing true must
    // also pass a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_performance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPerformanceBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    // Each step stores the id before its lookup, so after a break, id still names the view that
    // failed. With twenty-six steps in alphabetical order, a layout missing both chart and toolbar
    // reports chart, and toolbar is never searched.
    missingId: {
      id = R.id.average;
      TextView average = ViewBindings.findChildViewById(rootView, id);
      if (average == null) {
        break missingId;
      }

      id = R.id.canceled;
      TextView canceled = ViewBindings.findChildViewById(rootView, id);
      if (canceled == null) {
        break missingId;
      }

      id = R.id.channelFilterButton;
      MaterialButton channelFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (channelFilterButton == null) {
        break missingId;
      }

      id = R.id.chart;
      SalesBarChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.deliveryFees;
      TextView deliveryFees = ViewBindings.findChildViewById(rootView, id);
      if (deliveryFees == null) {
        break missingId;
      }

      id = R.id.discounts;
      TextView discounts = ViewBindings.findChildViewById(rootView, id);
      if (discounts == null) {
        break missingId;
      }

      id = R.id.filteredSummary;
      TextView filteredSummary = ViewBindings.findChildViewById(rootView, id);
      if (filteredSummary == null) {
        break missingId;
      }

      id = R.id.orders;
      TextView orders = ViewBindings.findChildViewById(rootView, id);
      if (orders == null) {
        break missingId;
      }

      id = R.id.paymentContainer;
      LinearLayout paymentContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentContainer == null) {
        break missingId;
      }

      id = R.id.paymentFilterButton;
      MaterialButton paymentFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (paymentFilterButton == null) {
        break missingId;
      }

      // period7Days sorts before periodCustom because the digit 7 comes before uppercase letters
      // in character order, which is why it is looked up first.
      id = R.id.period7Days;
      MaterialButton period7Days = ViewBindings.findChildViewById(rootView, id);
      if (period7Days == null) {
        break missingId;
      }

      id = R.id.periodCustom;
      MaterialButton periodCustom = ViewBindings.findChildViewById(rootView, id);
      if (periodCustom == null) {
        break missingId;
      }

      id = R.id.periodGroup;
      MaterialButtonToggleGroup periodGroup = ViewBindings.findChildViewById(rootView, id);
      if (periodGroup == null) {
        break missingId;
      }

      id = R.id.periodLabel;
      TextView periodLabel = ViewBindings.findChildViewById(rootView, id);
      if (periodLabel == null) {
        break missingId;
      }

      id = R.id.periodLastMonth;
      MaterialButton periodLastMonth = ViewBindings.findChildViewById(rootView, id);
      if (periodLastMonth == null) {
        break missingId;
      }

      id = R.id.periodMonth;
      MaterialButton periodMonth = ViewBindings.findChildViewById(rootView, id);
      if (periodMonth == null) {
        break missingId;
      }

      id = R.id.periodToday;
      MaterialButton periodToday = ViewBindings.findChildViewById(rootView, id);
      if (periodToday == null) {
        break missingId;
      }

      id = R.id.periodWeek;
      MaterialButton periodWeek = ViewBindings.findChildViewById(rootView, id);
      if (periodWeek == null) {
        break missingId;
      }

      id = R.id.periodYear;
      MaterialButton periodYear = ViewBindings.findChildViewById(rootView, id);
      if (periodYear == null) {
        break missingId;
      }

      id = R.id.periodYesterday;
      MaterialButton periodYesterday = ViewBindings.findChildViewById(rootView, id);
      if (periodYesterday == null) {
        break missingId;
      }

      id = R.id.printButton;
      ImageButton printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.productsContainer;
      LinearLayout productsContainer = ViewBindings.findChildViewById(rootView, id);
      if (productsContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.revenue;
      TextView revenue = ViewBindings.findChildViewById(rootView, id);
      if (revenue == null) {
        break missingId;
      }

      id = R.id.sourceContainer;
      LinearLayout sourceContainer = ViewBindings.findChildViewById(rootView, id);
      if (sourceContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups returned non-null. The cast requires the layout's
      // root element to be a LinearLayout; otherwise it throws ClassCastException instead of the
      // missing-view error.
      return new ActivityPerformanceBinding((LinearLayout) rootView, average, canceled,
          channelFilterButton, chart, deliveryFees, discounts, filteredSummary, orders,
          paymentContainer, paymentFilterButton, period7Days, periodCustom, periodGroup, periodLabel,
          periodLastMonth, periodMonth, periodToday, periodWeek, periodYear, periodYesterday,
          printButton, productsContainer, progress, revenue, sourceContainer, toolbar);
    }
    // getResourceName converts the integer id into its package:type/entry name for the message.
    // The id always comes from R, so the name resolves.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
