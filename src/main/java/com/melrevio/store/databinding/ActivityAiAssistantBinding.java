/*
 * Wraps the child views of the activity_ai_assistant layout in typed, non-null fields. A caller
 * gets an instance from either inflate overload, or calls bind directly on a tree that is already
 * inflated. Both inflate overloads inflate the layout and pass its root to bind. bind looks up six
 * views by id in a fixed order. It either builds the binding from all of them or throws, naming
 * the first one it could not find.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityAiAssistantBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final LinearLayout messagesContainer;

  @NonNull
  public final ScrollView messagesScroll;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton sendButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, and only after every lookup has returned a view.
   */
  private ActivityAiAssistantBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText messageInput, @NonNull LinearLayout messagesContainer,
      @NonNull ScrollView messagesScroll, @NonNull ProgressBar progress,
      @NonNull MaterialButton sendButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.messageInput = messageInput;
    this.messagesContainer = messagesContainer;
    this.messagesScroll = messagesScroll;
    this.progress = progress;
    this.sendButton = sendButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to LayoutInflater only so it can build matching layout params. Attaching
    // is done separately below, so when attachToParent is true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_ai_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiAssistantBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this block to the throw below, and only the return at its end
    // avoids that. If both messageInput and toolbar are missing, id still holds messageInput's id
    // at the break, so only that name is reported.
    missingId: {
      id = R.id.messageInput;
      TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messagesContainer;
      LinearLayout messagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (messagesContainer == null) {
        break missingId;
      }

      id = R.id.messagesScroll;
      ScrollView messagesScroll = ViewBindings.findChildViewById(rootView, id);
      if (messagesScroll == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.sendButton;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new ActivityAiAssistantBinding((LinearLayout) rootView, messageInput, messagesContainer,
          messagesScroll, progress, sendButton, toolbar);
    }
    // Turns the numeric id held at the break into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
