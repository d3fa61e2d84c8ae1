/*
 * Binds the quick-sale layout, whose root is a LinearLayout, to fifteen typed views covering the
 * cart summary, category chips, product list and search, the sale-type toggle group with its three
 * type buttons, the table selector with its spinner and manage button, checkout, progress and an
 * empty-state text. Callers get an instance either from inflate, which inflates the layout and
 * delegates to bind, or from bind on a root they already have. bind resolves the children in
 * declaration order and throws a NullPointerException naming the first id it fails to resolve, so
 * a layout change that drops or renames any of these ids breaks binding at run time.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;

public final class FragmentQuickSaleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cartCount;

  @NonNull
  public final TextView cartTotal;

  @NonNull
  public final ChipGroup categoryChips;

  @NonNull
  public final MaterialButton checkoutButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MaterialButton manageTablesButton;

  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButtonToggleGroup saleTypeGroup;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final LinearLayout tableSelectorContainer;

  @NonNull
  public final Spinner tableSpinner;

  @NonNull
  public final MaterialButton typeDelivery;

  @NonNull
  public final MaterialButton typePickup;

  @NonNull
  public final MaterialButton typeTable;

  /**
   * Private constructor; the only caller is bind, after every lookup has returned a view.
   */
  private FragmentQuickSaleBinding(@NonNull LinearLayout rootView, @NonNull TextView cartCount,
      @NonNull TextView cartTotal, @NonNull ChipGroup categoryChips,
      @NonNull MaterialButton checkoutButton, @NonNull TextView emptyText,
      @NonNull MaterialButton manageTablesButton, @NonNull RecyclerView productList,
      @NonNull ProgressBar progress, @NonNull MaterialButtonToggleGroup saleTypeGroup,
      @NonNull EditText searchInput, @NonNull LinearLayout tableSelectorContainer,
      @NonNull Spinner tableSpinner, @NonNull MaterialButton typeDelivery,
      @NonNull MaterialButton typePickup, @NonNull MaterialButton typeTable) {
    this.rootView = rootView;
    this.cartCount = cartCount;
    this.cartTotal = cartTotal;
    this.categoryChips = categoryChips;
    this.checkoutButton = checkoutButton;
    this.emptyText = emptyText;
    this.manageTablesButton = manageTablesButton;
    this.productList = productList;
    this.progress = progress;
    this.saleTypeGroup = saleTypeGroup;
    this.searchInput = searchInput;
    this.tableSelectorContainer = tableSelectorContainer;
    this.tableSpinner = tableSpinner;
    this.typeDelivery = typeDelivery;
    this.typePickup = typePickup;
    this.typeTable = typeTable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the root passed to bind, cast to LinearLayout there, so repeated calls return the
    // same object.
    return rootView;
  }

  @NonNull
  public static FragmentQuickSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false on the inflater so the addView below is the single place attaching
    // happens; that call runs only when attachToParent is true and then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_quick_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickSaleBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // id is reassigned before every lookup, so after a break it is exactly the id of the view that
    // came back null; with both cartTotal and typeTable missing, the message names cartTotal, the
    // earlier check.
    missingId: {
      id = R.id.cartCount;
      TextView cartCount = ViewBindings.findChildViewById(rootView, id);
      if (cartCount == null) {
        break missingId;
      }

      id = R.id.cartTotal;
      TextView cartTotal = ViewBindings.findChildViewById(rootView, id);
      if (cartTotal == null) {
        break missingId;
      }

      id = R.id.categoryChips;
      // The generic lookup casts to the declared type at assignment, so a view with this id that
      // is not a ChipGroup throws ClassCastException instead of breaking out.
      ChipGroup categoryChips = ViewBindings.findChildViewById(rootView, id);
      if (categoryChips == null) {
        break missingId;
      }

      id = R.id.checkoutButton;
      MaterialButton checkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (checkoutButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.manageTablesButton;
      MaterialButton manageTablesButton = ViewBindings.findChildViewById(rootView, id);
      if (manageTablesButton == null) {
        break missingId;
      }

      id = R.id.productList;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saleTypeGroup;
      // Looked up independently of the three type buttons below; each button is still fetched by
      // its own id, so all four ids must be present.
      MaterialButtonToggleGroup saleTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (saleTypeGroup == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.tableSelectorContainer;
      LinearLayout tableSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (tableSelectorContainer == null) {
        break missingId;
      }

      id = R.id.tableSpinner;
      Spinner tableSpinner = ViewBindings.findChildViewById(rootView, id);
      if (tableSpinner == null) {
        break missingId;
      }

      id = R.id.typeDelivery;
      MaterialButton typeDelivery = ViewBindings.findChildViewById(rootView, id);
      if (typeDelivery == null) {
        break missingId;
      }

      id = R.id.typePickup;
      MaterialButton typePickup = ViewBindings.findChildViewById(rootView, id);
      if (typePickup == null) {
        break missingId;
      }

      id = R.id.typeTable;
      MaterialButton typeTable = ViewBindings.findChildViewById(rootView, id);
      if (typeTable == null) {
        break missingId;
      }

      // Runs only when all fifteen lookups succeeded; the LinearLayout cast fails with
      // ClassCastException for any other root type.
      return new FragmentQuickSaleBinding((LinearLayout) rootView, cartCount, cartTotal,
          categoryChips, checkoutButton, emptyText, manageTablesButton, productList, progress,
          saleTypeGroup, searchInput, tableSelectorContainer, tableSpinner, typeDelivery,
          typePickup, typeTable);
    }
    // Maps the failing id to its full resource name so the exception text shows a readable name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
