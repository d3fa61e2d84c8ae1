/*
 * Binds a fragment_catalog layout to a LinearLayout root and eleven typed children. Six are
 * MaterialButtons; the rest are a RecyclerView, an EditText, a TextView, a ProgressBar and a
 * SwipeRefreshLayout. inflate produces the view and calls bind. bind finds every child in
 * alphabetical field order and only then builds the binding; the first missing child stops the
 * search and is reported by name. Here the SwipeRefreshLayout is a child inside the root, not the
 * root itself.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentCatalogBinding implements ViewBinding {
  /**
   * The root is the LinearLayout passed to bind. swipeRefresh is a separate descendant, so
   * refreshing state lives on that field, not on getRoot().
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addProductButton;

  @NonNull
  public final MaterialButton addonsModule;

  @NonNull
  public final MaterialButton categoriesModule;

  @NonNull
  public final MaterialButton combosModule;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MaterialButton pizzaModule;

  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final MaterialButton productsModule;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Six MaterialButton parameters appear, in alphabetical order, with other types between them.
   * The call in bind must keep the same order, since exchanging two buttons, such as addonsModule
   * and combosModule, compiles and quietly binds the wrong view.
   */
  private FragmentCatalogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addProductButton, @NonNull MaterialButton addonsModule,
      @NonNull MaterialButton categoriesModule, @NonNull MaterialButton combosModule,
      @NonNull TextView emptyText, @NonNull MaterialButton pizzaModule,
      @NonNull RecyclerView productList, @NonNull MaterialButton productsModule,
      @NonNull ProgressBar progress, @NonNull EditText searchInput,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.addProductButton = addProductButton;
    this.addonsModule = addonsModule;
    this.categoriesModule = categoriesModule;
    this.combosModule = combosModule;
    this.emptyText = emptyText;
    this.pizzaModule = pizzaModule;
    this.productList = productList;
    this.productsModule = productsModule;
    this.progress = progress;
    this.searchInput = searchInput;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is not attached to anything on
    // return.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; the inflater is always told not to attach, so
    // the layout root is what comes back.
    View root = inflater.inflate(R.layout.fragment_catalog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the same order as the fields, and each sets id first, so a break leaves
    // id naming the first absent view. Example: with all views present except pizzaModule and
    // productList, the error names pizzaModule, because it is searched before productList.
    missingId: {
      id = R.id.addProductButton;
      MaterialButton addProductButton = ViewBindings.findChildViewById(rootView, id);
      if (addProductButton == null) {
        break missingId;
      }

      id = R.id.addonsModule;
      MaterialButton addonsModule = ViewBindings.findChildViewById(rootView, id);
      if (addonsModule == null) {
        break missingId;
      }

      id = R.id.categoriesModule;
      MaterialButton categoriesModule = ViewBindings.findChildViewById(rootView, id);
      if (categoriesModule == null) {
        break missingId;
      }

      id = R.id.combosModule;
      MaterialButton combosModule = ViewBindings.findChildViewById(rootView, id);
      if (combosModule == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.pizzaModule;
      MaterialButton pizzaModule = ViewBindings.findChildViewById(rootView, id);
      if (pizzaModule == null) {
        break missingId;
      }

      id = R.id.productList;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.productsModule;
      MaterialButton productsModule = ViewBindings.findChildViewById(rootView, id);
      if (productsModule == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Unlike the dashboard binding, this SwipeRefreshLayout is found as a descendant, because
      // the root of this layout is a LinearLayout.
      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this throws ClassCastException after all eleven
      // children have been found.
      return new FragmentCatalogBinding((LinearLayout) rootView, addProductButton, addonsModule,
          categoriesModule, combosModule, emptyText, pizzaModule, productList, productsModule,
          progress, searchInput, swipeRefresh);
    }
    // The failing numeric ID becomes a readable resource name, so the NullPointerException message
    // points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
