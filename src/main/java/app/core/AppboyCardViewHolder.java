/*
 * Renders one message-list row as a card built from JSON metadata stored in the row's cursor. The
 * constructor looks up the card's image, text and button views once and routes their clicks to
 * this holder. Each bind parses the metadata column, then bindCard shows or hides each part
 * depending on whether its text is empty, so a recycled holder does not keep parts of a previous
 * card. Taps on the two buttons go to a ButtonListener with the adapter position, and all other
 * clicks go to the base class.
 */
package app.core;

import android.support.v4.content.ContextCompat;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class AppboyCardViewHolder extends BaseMaskedViewHolder {

	/**
	 * Receives button taps. It may be null, and in that case button taps do nothing.
	 */
	private ButtonListener buttonListener;

	private PingerNetworkImageView imageView;
	private ProgressBar progressBar;
	private TextView headerView;
	private TextView messageView;
	private TextView primaryButton;
	private TextView secondaryButton;

	/**
	 * Holds the card parsed on the latest bind and is replaced each time.
	 */
	private AppboyNativeMessage metadata;

	public AppboyCardViewHolder(final View itemView, final ButtonListener buttonListener) {
		super(itemView);
		this.buttonListener = buttonListener;

		imageView = (PingerNetworkImageView) itemView.findViewById(R.id.appboy_image_view);
		progressBar = (ProgressBar) itemView.findViewById(R.id.pb_picture_loader);
		headerView = (TextView) itemView.findViewById(R.id.appboy_message_header);
		messageView = (TextView) itemView.findViewById(R.id.appboy_message);
		primaryButton = (TextView) itemView.findViewById(R.id.primary_button);
		secondaryButton = (TextView) itemView.findViewById(R.id.secondary_button);

		// The image view drives the shared progress bar while loading. bindCard turns this on or
		// off for each card.
		imageView.setShowProgressBarOnLoad(true);
		imageView.setProgressBar(progressBar);
		imageView.setDefaultImageResId(R.drawable.media_not_supported);

		// set up click listeners
		imageView.setOnClickListener(this);
		// Image, header and message taps reach the default branch of onClick and so go to the base
		// class handler.
		headerView.setOnClickListener(this);
		messageView.setOnClickListener(this);
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);

		// Fonts are applied once here because the views are reused across binds.
		FontUtils.applyFont(TFApplication.getInstance().getApplicationContext(), headerView, "fonts/Roboto-Medium.ttf");
		FontUtils.applyFont(TFApplication.getInstance().getApplicationContext(), messageView, "fonts/Roboto-Regular.ttf");
		FontUtils.applyFont(TFApplication.getInstance().getApplicationContext(), primaryButton, "fonts/Roboto-Medium.ttf");
		FontUtils.applyFont(TFApplication.getInstance().getApplicationContext(), secondaryButton, "fonts/Roboto-Medium.ttf");
	}

	@Override
	public void bind(Cursor cursor, boolean continuesAbove, boolean continuesBelow) {
		// Context menus are cleared first. They are registered again only on the image, header and
		// message views at the end of bindCard, so the row and content view themselves get none.
		itemView.setOnCreateContextMenuListener(null);
		contentView.setOnCreateContextMenuListener(null);

		// The first cursor row gets padding_xlarge on top and the other rows get mediumPadding.
		// Left padding is zero, right is smallPadding and bottom is mediumPadding.
		itemView.setPadding(0, cursor.isFirst() ? (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_xlarge)
				: mediumPadding, smallPadding, mediumPadding);

		// parse metadata
		final String messageJson = cursor.getString(cursor.getColumnIndex("appboy_metadata"));
		// bindCard reads from the parsed card without a null check.
		metadata = AppboyNativeMessage.MessageParser.parse(messageJson);
		bindCard(metadata);
	}

	/**
	 * Both layout hooks are left empty, so card rows have no separator styling to switch.
	 */
	@Override
	protected void updateLayoutWithoutSeparator() {

	}

	@Override
	protected void updateLayoutWithSeparator() {

	}

	private void bindCard(final AppboyNativeMessage card) {
		// make sure we deal with the image
		if (TextUtils.isEmpty(card.getMessageImage())) {
			// just hide image and progress if nothing to display
			imageView.setVisibility(View.GONE);
			// Turning progress-on-load off and hiding the bar keeps a recycled holder from showing
			// a spinner for an image it no longer loads. The else branch turns progress-on-load
			// back on.
			imageView.setShowProgressBarOnLoad(false);
			progressBar.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setShowProgressBarOnLoad(true);
			imageView.setImageUrl(card.getMessageImage());
		}

		// set header
		headerView.setText(card.getMessageHeader());

		// set body text
		if (TextUtils.isEmpty(card.getMessageBody())) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(card.getMessageBody());
		}

		// set primary button if there is any text assigned to it
		if (TextUtils.isEmpty(card.getPrimaryButtonText())) {
			// Each button is hidden when its text is empty and restyled on every bind, because the
			// holder may last have shown a button of another type.
			primaryButton.setVisibility(View.GONE);
		} else {
			primaryButton.setVisibility(View.VISIBLE);
			// take care of styling
			styleButton(primaryButton, card.getPrimaryButtonType());
			// set the text
			primaryButton.setText(card.getPrimaryButtonText());
		}

		// set secondary button if there is any text assigned to it
		if (TextUtils.isEmpty(card.getSecondaryButtonText())) {
			secondaryButton.setVisibility(View.GONE);
		} else {
			secondaryButton.setVisibility(View.VISIBLE);
			// take care of styling
			styleButton(secondaryButton, card.getSecondaryButtonType());
			// set the text
			secondaryButton.setText(card.getSecondaryButtonText());
		}

		imageView.setOnCreateContextMenuListener(this);
		headerView.setOnCreateContextMenuListener(this);
		messageView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Style the button based on its type. The "special" type gets a white text
	 * and the special button background, any other type the primary button style.
	 *
	 * @param button
	 *            button to bind
	 * @param type
	 *            one of the button types
	 */
	private void styleButton(final TextView button, final String type) {
		// Comparing from the literal side sends a null type to the primary style instead of
		// throwing.
		if ("special".equals(type)) {
			button.setTextColor(ContextCompat.getColor(context, android.R.color.white));
			button.setBackground(ContextCompat.getDrawable(context, R.drawable.special_button_selector));
		} else {
			// The primary style uses a color state list, so the text color follows the selector's
			// states.
			button.setTextColor(ContextCompat.getColorStateList(context, R.color.primary_button_text_selector));
			button.setBackground(ContextCompat.getDrawable(context, R.drawable.primary_button_selector));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.primary_button:
			if (buttonListener != null) {
				// getAdapterPosition is read at click time, so the listener gets the row's current
				// position and not the one it had at bind.
				buttonListener.onPrimaryClick(getAdapterPosition());
			}
			break;
		case R.id.secondary_button:
			if (buttonListener != null) {
				buttonListener.onSecondaryClick(getAdapterPosition());
			}
			break;
		default:
			// Image, header and message clicks end up here.
			super.onClick(v);
		}
	}

	@Override
	protected boolean canShowTimestamp() {
		// Card rows never show a timestamp.
		return false;
	}

	/**
	 * Implemented by the list's owner to act on card button taps. The position passed is the
	 * adapter position at the moment of the click.
	 */
	public interface ButtonListener {

		void onPrimaryClick(final int position);

		void onSecondaryClick(final int position);

	}

}
