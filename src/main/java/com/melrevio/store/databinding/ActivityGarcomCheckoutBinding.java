/*
 * Wraps the checkout screen's inflated layout in one object with a typed, non-null field for each
 * view the layout declares by id. Control always ends in bind: both inflate overloads inflate the
 * layout and hand its root to bind, which looks up every view under that root and passes them all
 * to the private constructor. If any id cannot be found, bind throws instead of returning a partly
 * filled object, so a caller that holds an instance can use every field without null checks.
 * Fields are final and set once, so an instance stays tied to the view tree it was built from.
 */
package com.melrevio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrevio.store.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds view references only; no listeners or state are attached here, so the code that creates an
 * instance is where the views get their behaviour.
 */
public final class ActivityGarcomCheckoutBinding implements ViewBinding {
	/**
	 * Kept private and reached through getRoot; it is the exact view passed to bind, cast to
	 * LinearLayout.
	 */
	@NonNull
	private final LinearLayout rootView;

	/**
	 * The fields from here to cardTypeGroup hold the views whose ids start with card; like every
	 * public field below, each is final and non-null because bind returns only after finding them
	 * all.
	 */
	@NonNull
	public final MaterialButton cardConfirmButton;

	@NonNull
	public final MaterialButton cardCredit;

	@NonNull
	public final MaterialButton cardDebit;

	@NonNull
	public final LinearLayout cardPanel;

	@NonNull
	public final MaterialButtonToggleGroup cardTypeGroup;

	/**
	 * The cash fields pair a TextInputEditText with its TextInputLayout; both are looked up by
	 * their own ids, so renaming either id in the layout makes bind throw.
	 */
	@NonNull
	public final MaterialButton cashConfirmButton;

	@NonNull
	public final LinearLayout cashPanel;

	@NonNull
	public final TextInputEditText cashReceivedInput;

	@NonNull
	public final TextInputLayout cashReceivedLayout;

	/**
	 * Looked up by the id changePreview; the field name and the layout id must match for bind to
	 * find it.
	 */
	@NonNull
	public final TextView changePreview;

	/**
	 * Same input and layout pairing as the cash fields, under the discount ids.
	 */
	@NonNull
	public final TextInputEditText discountInput;

	@NonNull
	public final TextInputLayout discountLayout;

	/**
	 * Five method buttons sit beside methodGroup, a MaterialButtonToggleGroup; each is held as its
	 * own field and found by its own id.
	 */
	@NonNull
	public final MaterialButton methodCard;

	@NonNull
	public final MaterialButton methodCash;

	@NonNull
	public final MaterialButtonToggleGroup methodGroup;

	@NonNull
	public final MaterialButton methodPix;

	@NonNull
	public final MaterialButton methodSplit;

	@NonNull
	public final MaterialButton methodTef;

	/**
	 * The pix fields mix text, a button, a panel and an ImageView, each bound by its own id.
	 */
	@NonNull
	public final TextView pixCodeText;

	@NonNull
	public final MaterialButton pixGenerateButton;

	@NonNull
	public final LinearLayout pixPanel;

	@NonNull
	public final ImageView pixQrImage;

	@NonNull
	public final TextView pixStatusText;

	/**
	 * Typed as ProgressBar; bind would throw ClassCastException if the view with this id were some
	 * other type.
	 */
	@NonNull
	public final ProgressBar progress;

	/**
	 * splitLinesContainer and splitPanel are separate LinearLayout fields with separate ids, so
	 * views added at runtime can target the container without touching the panel itself.
	 */
	@NonNull
	public final MaterialButton splitAddButton;

	@NonNull
	public final MaterialButton splitConfirmButton;

	@NonNull
	public final LinearLayout splitLinesContainer;

	@NonNull
	public final LinearLayout splitPanel;

	@NonNull
	public final TextView splitSummaryText;

	/**
	 * The tef fields mirror the card group: credit and debit buttons plus a toggle group, along
	 * with a charge button, a manual button, a status text and a panel.
	 */
	@NonNull
	public final MaterialButton tefChargeButton;

	@NonNull
	public final MaterialButton tefCredit;

	@NonNull
	public final MaterialButton tefDebit;

	@NonNull
	public final MaterialButton tefManualButton;

	@NonNull
	public final LinearLayout tefPanel;

	@NonNull
	public final TextView tefStatusText;

	@NonNull
	public final MaterialButtonToggleGroup tefTypeGroup;

	/**
	 * Uses the Material library's MaterialToolbar type, so the layout must declare that class or a
	 * subclass under this id.
	 */
	@NonNull
	public final MaterialToolbar toolbar;

	/**
	 * Last lookup in bind's order, so it is reached only once every other view has been found.
	 */
	@NonNull
	public final TextView totalText;

	/**
	 * Private, so bind is the only way to build an instance, and every instance has passed all
	 * lookups.
	 */
	private ActivityGarcomCheckoutBinding(@NonNull LinearLayout rootView,
			@NonNull MaterialButton cardConfirmButton, @NonNull MaterialButton cardCredit,
			@NonNull MaterialButton cardDebit, @NonNull LinearLayout cardPanel,
			@NonNull MaterialButtonToggleGroup cardTypeGroup,
			@NonNull MaterialButton cashConfirmButton, @NonNull LinearLayout cashPanel,
			@NonNull TextInputEditText cashReceivedInput,
			@NonNull TextInputLayout cashReceivedLayout, @NonNull TextView changePreview,
			@NonNull TextInputEditText discountInput, @NonNull TextInputLayout discountLayout,
			@NonNull MaterialButton methodCard, @NonNull MaterialButton methodCash,
			@NonNull MaterialButtonToggleGroup methodGroup, @NonNull MaterialButton methodPix,
			@NonNull MaterialButton methodSplit, @NonNull MaterialButton methodTef,
			@NonNull TextView pixCodeText, @NonNull MaterialButton pixGenerateButton,
			@NonNull LinearLayout pixPanel, @NonNull ImageView pixQrImage,
			@NonNull TextView pixStatusText, @NonNull ProgressBar progress,
			@NonNull MaterialButton splitAddButton, @NonNull MaterialButton splitConfirmButton,
			@NonNull LinearLayout splitLinesContainer, @NonNull LinearLayout splitPanel,
			@NonNull TextView splitSummaryText, @NonNull MaterialButton tefChargeButton,
			@NonNull MaterialButton tefCredit, @NonNull MaterialButton tefDebit,
			@NonNull MaterialButton tefManualButton, @NonNull LinearLayout tefPanel,
			@NonNull TextView tefStatusText, @NonNull MaterialButtonToggleGroup tefTypeGroup,
			@NonNull MaterialToolbar toolbar, @NonNull TextView totalText) {
		// Each argument lands in the field of the same name; many parameters share a type, so
		// swapping two positions here or in bind's call would still compile but bind the wrong
		// view.
		this.rootView = rootView;
		this.cardConfirmButton = cardConfirmButton;
		this.cardCredit = cardCredit;
		this.cardDebit = cardDebit;
		this.cardPanel = cardPanel;
		this.cardTypeGroup = cardTypeGroup;
		this.cashConfirmButton = cashConfirmButton;
		this.cashPanel = cashPanel;
		this.cashReceivedInput = cashReceivedInput;
		this.cashReceivedLayout = cashReceivedLayout;
		this.changePreview = changePreview;
		this.discountInput = discountInput;
		this.discountLayout = discountLayout;
		this.methodCard = methodCard;
		this.methodCash = methodCash;
		this.methodGroup = methodGroup;
		this.methodPix = methodPix;
		this.methodSplit = methodSplit;
		this.methodTef = methodTef;
		this.pixCodeText = pixCodeText;
		this.pixGenerateButton = pixGenerateButton;
		this.pixPanel = pixPanel;
		this.pixQrImage = pixQrImage;
		this.pixStatusText = pixStatusText;
		this.progress = progress;
		this.splitAddButton = splitAddButton;
		this.splitConfirmButton = splitConfirmButton;
		this.splitLinesContainer = splitLinesContainer;
		this.splitPanel = splitPanel;
		this.splitSummaryText = splitSummaryText;
		this.tefChargeButton = tefChargeButton;
		this.tefCredit = tefCredit;
		this.tefDebit = tefDebit;
		this.tefManualButton = tefManualButton;
		this.tefPanel = tefPanel;
		this.tefStatusText = tefStatusText;
		this.tefTypeGroup = tefTypeGroup;
		this.toolbar = toolbar;
		this.totalText = totalText;
	}

	/**
	 * Satisfies ViewBinding by returning the root given to bind, typed as LinearLayout rather than
	 * plain View.
	 */
	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityGarcomCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
		// Passes no parent, so the inflated root gets no layout params from a parent and is not
		// attached anywhere.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityGarcomCheckoutBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflates with attach set to false even when a parent is given: the parent still supplies
		// layout params, but inflate then returns the new root instead of the parent, which is the
		// view bind needs.
		View root = inflater.inflate(R.layout.activity_garcom_checkout, parent, false);
		// Attaching is done by hand after inflating; a caller passing true must also pass a
		// non-null parent, since the parent is dereferenced here.
		if (attachToParent) {
			parent.addView(root);
		}
		// The returned binding refers to the new layout root, not to the parent it may have been
		// added to.
		return bind(root);
	}

	@NonNull
	public static ActivityGarcomCheckoutBinding bind(@NonNull View rootView) {
		// Each lookup breaks out to the error below, keeping the id of the first missing view.
		int id;
		missingId: {
			// Sample trace: if this view is present but cardCredit is not, id holds
			// R.id.cardCredit when the break happens, and that is the id the exception reports.
			id = R.id.cardConfirmButton;
			// Searches the views under rootView by id; a null result means no view with that id
			// exists there.
			MaterialButton cardConfirmButton = ViewBindings.findChildViewById(rootView, id);
			if (cardConfirmButton == null) {
				break missingId;
			}

			id = R.id.cardCredit;
			MaterialButton cardCredit = ViewBindings.findChildViewById(rootView, id);
			if (cardCredit == null) {
				break missingId;
			}

			id = R.id.cardDebit;
			MaterialButton cardDebit = ViewBindings.findChildViewById(rootView, id);
			if (cardDebit == null) {
				break missingId;
			}

			id = R.id.cardPanel;
			LinearLayout cardPanel = ViewBindings.findChildViewById(rootView, id);
			if (cardPanel == null) {
				break missingId;
			}

			id = R.id.cardTypeGroup;
			MaterialButtonToggleGroup cardTypeGroup = ViewBindings.findChildViewById(rootView, id);
			if (cardTypeGroup == null) {
				break missingId;
			}

			id = R.id.cashConfirmButton;
			MaterialButton cashConfirmButton = ViewBindings.findChildViewById(rootView, id);
			if (cashConfirmButton == null) {
				break missingId;
			}

			id = R.id.cashPanel;
			LinearLayout cashPanel = ViewBindings.findChildViewById(rootView, id);
			if (cashPanel == null) {
				break missingId;
			}

			id = R.id.cashReceivedInput;
			TextInputEditText cashReceivedInput = ViewBindings.findChildViewById(rootView, id);
			if (cashReceivedInput == null) {
				break missingId;
			}

			id = R.id.cashReceivedLayout;
			TextInputLayout cashReceivedLayout = ViewBindings.findChildViewById(rootView, id);
			if (cashReceivedLayout == null) {
				break missingId;
			}

			id = R.id.changePreview;
			TextView changePreview = ViewBindings.findChildViewById(rootView, id);
			if (changePreview == null) {
				break missingId;
			}

			id = R.id.discountInput;
			TextInputEditText discountInput = ViewBindings.findChildViewById(rootView, id);
			if (discountInput == null) {
				break missingId;
			}

			id = R.id.discountLayout;
			TextInputLayout discountLayout = ViewBindings.findChildViewById(rootView, id);
			if (discountLayout == null) {
				break missingId;
			}

			id = R.id.methodCard;
			MaterialButton methodCard = ViewBindings.findChildViewById(rootView, id);
			if (methodCard == null) {
				break missingId;
			}

			id = R.id.methodCash;
			MaterialButton methodCash = ViewBindings.findChildViewById(rootView, id);
			if (methodCash == null) {
				break missingId;
			}

			id = R.id.methodGroup;
			MaterialButtonToggleGroup methodGroup = ViewBindings.findChildViewById(rootView, id);
			if (methodGroup == null) {
				break missingId;
			}

			id = R.id.methodPix;
			MaterialButton methodPix = ViewBindings.findChildViewById(rootView, id);
			if (methodPix == null) {
				break missingId;
			}

			id = R.id.methodSplit;
			MaterialButton methodSplit = ViewBindings.findChildViewById(rootView, id);
			if (methodSplit == null) {
				break missingId;
			}

			id = R.id.methodTef;
			MaterialButton methodTef = ViewBindings.findChildViewById(rootView, id);
			if (methodTef == null) {
				break missingId;
			}

			id = R.id.pixCodeText;
			TextView pixCodeText = ViewBindings.findChildViewById(rootView, id);
			if (pixCodeText == null) {
				break missingId;
			}

			id = R.id.pixGenerateButton;
			MaterialButton pixGenerateButton = ViewBindings.findChildViewById(rootView, id);
			if (pixGenerateButton == null) {
				break missingId;
			}

			id = R.id.pixPanel;
			LinearLayout pixPanel = ViewBindings.findChildViewById(rootView, id);
			if (pixPanel == null) {
				break missingId;
			}

			id = R.id.pixQrImage;
			ImageView pixQrImage = ViewBindings.findChildViewById(rootView, id);
			if (pixQrImage == null) {
				break missingId;
			}

			id = R.id.pixStatusText;
			TextView pixStatusText = ViewBindings.findChildViewById(rootView, id);
			if (pixStatusText == null) {
				break missingId;
			}

			id = R.id.progress;
			ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
			if (progress == null) {
				break missingId;
			}

			id = R.id.splitAddButton;
			MaterialButton splitAddButton = ViewBindings.findChildViewById(rootView, id);
			if (splitAddButton == null) {
				break missingId;
			}

			id = R.id.splitConfirmButton;
			MaterialButton splitConfirmButton = ViewBindings.findChildViewById(rootView, id);
			if (splitConfirmButton == null) {
				break missingId;
			}

			id = R.id.splitLinesContainer;
			LinearLayout splitLinesContainer = ViewBindings.findChildViewById(rootView, id);
			if (splitLinesContainer == null) {
				break missingId;
			}

			id = R.id.splitPanel;
			LinearLayout splitPanel = ViewBindings.findChildViewById(rootView, id);
			if (splitPanel == null) {
				break missingId;
			}

			id = R.id.splitSummaryText;
			TextView splitSummaryText = ViewBindings.findChildViewById(rootView, id);
			if (splitSummaryText == null) {
				break missingId;
			}

			id = R.id.tefChargeButton;
			MaterialButton tefChargeButton = ViewBindings.findChildViewById(rootView, id);
			if (tefChargeButton == null) {
				break missingId;
			}

			id = R.id.tefCredit;
			MaterialButton tefCredit = ViewBindings.findChildViewById(rootView, id);
			if (tefCredit == null) {
				break missingId;
			}

			id = R.id.tefDebit;
			MaterialButton tefDebit = ViewBindings.findChildViewById(rootView, id);
			if (tefDebit == null) {
				break missingId;
			}

			id = R.id.tefManualButton;
			MaterialButton tefManualButton = ViewBindings.findChildViewById(rootView, id);
			if (tefManualButton == null) {
				break missingId;
			}

			id = R.id.tefPanel;
			LinearLayout tefPanel = ViewBindings.findChildViewById(rootView, id);
			if (tefPanel == null) {
				break missingId;
			}

			id = R.id.tefStatusText;
			TextView tefStatusText = ViewBindings.findChildViewById(rootView, id);
			if (tefStatusText == null) {
				break missingId;
			}

			id = R.id.tefTypeGroup;
			MaterialButtonToggleGroup tefTypeGroup = ViewBindings.findChildViewById(rootView, id);
			if (tefTypeGroup == null) {
				break missingId;
			}

			id = R.id.toolbar;
			MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}

			id = R.id.totalText;
			TextView totalText = ViewBindings.findChildViewById(rootView, id);
			if (totalText == null) {
				break missingId;
			}

			// Reached only when no lookup broke out; the cast requires the root given to bind to
			// be a LinearLayout, otherwise this throws ClassCastException.
			return new ActivityGarcomCheckoutBinding((LinearLayout) rootView, cardConfirmButton,
					cardCredit, cardDebit, cardPanel, cardTypeGroup, cashConfirmButton, cashPanel,
					cashReceivedInput, cashReceivedLayout, changePreview, discountInput,
					discountLayout, methodCard, methodCash, methodGroup, methodPix, methodSplit,
					methodTef, pixCodeText, pixGenerateButton, pixPanel, pixQrImage, pixStatusText,
					progress, splitAddButton, splitConfirmButton, splitLinesContainer, splitPanel,
					splitSummaryText, tefChargeButton, tefCredit, tefDebit, tefManualButton,
					tefPanel, tefStatusText, tefTypeGroup, toolbar, totalText);
		}
		// Turns the numeric id into its full resource name in package:type/entry form, so for the
		// trace above the message ends in id/cardCredit.
		String missingId = rootView.getResources().getResourceName(id);
		// Throws NullPointerException rather than returning null, so callers never receive a
		// binding with unset fields.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
