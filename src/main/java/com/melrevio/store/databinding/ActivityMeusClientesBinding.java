/*
 * Gives typed access to the four child views of the activity_meus_clientes layout, which has a
 * LinearLayout at its root. inflate reads the layout and hands the root to bind. bind finds
 * toolbar, progress, emptyText and clientsList by id and passes them to the private constructor,
 * or throws naming the first id it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for activity_meus_clientes. bind fills all 4 view fields or throws, so no field is ever null.
 */
public final class ActivityMeusClientesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView clientsList;

  private ActivityMeusClientesBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull ProgressBar progress, @NonNull TextView emptyText, @NonNull RecyclerView clientsList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.emptyText = emptyText;
    this.clientsList = clientsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeusClientesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeusClientesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps attaching explicit; a null
    // parent works only while attachToParent is false.
    View root = inflater.inflate(R.layout.activity_meus_clientes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeusClientesBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and stops at the first one that is missing.
    int id;
    missingId: {
      id = R.id.toolbar;
      // The library returns a generic type, so a view of another class under this id fails with
      // ClassCastException at this assignment instead of the missing-view message.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.clientsList;
      RecyclerView clientsList = ViewBindings.findChildViewById(rootView, id);
      if (clientsList == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type fails here even when all four
      // ids were found.
      return new ActivityMeusClientesBinding((LinearLayout) rootView, toolbar, progress, emptyText, clientsList);
    }
    // Example: if toolbar and progress are found but emptyText is not, id is R.id.emptyText here
    // and clientsList is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
