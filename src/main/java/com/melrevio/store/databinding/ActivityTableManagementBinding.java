/*
 * Holds the activity_table_management tree: the root LinearLayout plus twelve descendant views,
 * each a final, non-null field. The two inflate overloads build the tree and hand it to bind. bind
 * finds every id under the root before the private constructor stores the views, so callers never
 * see a partial binding. The two RecyclerView fields are bound without adapters or layout
 * managers, so those must be set elsewhere before the lists show anything.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class ActivityTableManagementBinding implements ViewBinding {
  /**
   * The LinearLayout that getRoot returns; it is the view passed to bind, cast to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton activateGarcomButton;

  @NonNull
  public final RecyclerView comandasList;

  @NonNull
  public final MaterialButton deleteTablesButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout mesasContent;

  @NonNull
  public final MaterialButton newTableButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TabLayout salonTabs;

  @NonNull
  public final TextView summary;

  /**
   * Found like every other field, by id below the root; bind does not check which of the other
   * views it contains.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tablesList;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind, after all twelve lookups returned non-null values.
   */
  private ActivityTableManagementBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton activateGarcomButton, @NonNull RecyclerView comandasList,
      @NonNull MaterialButton deleteTablesButton, @NonNull TextView emptyText,
      @NonNull LinearLayout mesasContent, @NonNull MaterialButton newTableButton,
      @NonNull ProgressBar progress, @NonNull TabLayout salonTabs, @NonNull TextView summary,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView tablesList,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.activateGarcomButton = activateGarcomButton;
    this.comandasList = comandasList;
    this.deleteTablesButton = deleteTablesButton;
    this.emptyText = emptyText;
    this.mesasContent = mesasContent;
    this.newTableButton = newTableButton;
    this.progress = progress;
    this.salonTabs = salonTabs;
    this.summary = summary;
    this.swipeRefresh = swipeRefresh;
    this.tablesList = tablesList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTableManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: no parent, no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTableManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root rather than parent, and
    // bind gets the right view.
    View root = inflater.inflate(R.layout.activity_table_management, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing view throws even though the root may
    // already be in parent.
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the root's children and their
   * subtrees, never the root itself.
   */
  @NonNull
  public static ActivityTableManagementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn and stops at the first one that is missing.
    int id;
    // id is updated before each lookup so that the code after the block knows which view broke
    // out; if everything up to deleteTablesButton is found but emptyText is missing, the remaining
    // eight lookups are skipped and emptyText is reported.
    missingId: {
      id = R.id.activateGarcomButton;
      MaterialButton activateGarcomButton = ViewBindings.findChildViewById(rootView, id);
      if (activateGarcomButton == null) {
        break missingId;
      }

      id = R.id.comandasList;
      RecyclerView comandasList = ViewBindings.findChildViewById(rootView, id);
      if (comandasList == null) {
        break missingId;
      }

      id = R.id.deleteTablesButton;
      MaterialButton deleteTablesButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteTablesButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.mesasContent;
      LinearLayout mesasContent = ViewBindings.findChildViewById(rootView, id);
      if (mesasContent == null) {
        break missingId;
      }

      id = R.id.newTableButton;
      MaterialButton newTableButton = ViewBindings.findChildViewById(rootView, id);
      if (newTableButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.salonTabs;
      TabLayout salonTabs = ViewBindings.findChildViewById(rootView, id);
      if (salonTabs == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tablesList;
      RecyclerView tablesList = ViewBindings.findChildViewById(rootView, id);
      if (tablesList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached after all twelve views are found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityTableManagementBinding((LinearLayout) rootView, activateGarcomButton,
          comandasList, deleteTablesButton, emptyText, mesasContent, newTableButton, progress,
          salonTabs, summary, swipeRefresh, tablesList, toolbar);
    }
    // Reached only through a break; getResourceName turns id into its package:type/entry name,
    // such as one ending in id/emptyText, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
