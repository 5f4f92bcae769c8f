/*
 * Shows a round contact picture, or two overlapping ones when a second contact is named, with
 * initials drawn from the names. setPictureType must run first: it reads dimension resources for
 * the chosen screen and stores sizes and layout params, which applySizes uses on every bind. Every
 * public setter funnels into bindPicturesFull, which picks the single or double layout, sets
 * initials, default images and urls on the inner ProfilePictureView children, and finally makes
 * the view visible. From inflation until that first bind the view stays hidden.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;

import app.core.AppConfig;
import app.core.Preconditions2;
import app.core.DebugChecksBase;
import app.core.BuildFlags;

public class TFProfilePictureView extends RelativeLayout {

	private ProfilePictureView primaryPicture;
	private ProfilePictureView secondaryPicture;
	/**
	 * Null until setPictureType stores them; hasAllSizes requires all six to be set.
	 */
	private Integer pictureSizeSingle = null;
	private Integer pictureSizeDouble = null;
	private Float textSizeSingle = null;
	private Float textSizeDouble = null;
	private Integer marginTop = null;
	private Integer marginLeft = null;
	/**
	 * Built by storeSizes and null before setPictureType has run, yet applySizes uses them on
	 * every bind.
	 */
	private RelativeLayout.LayoutParams singlePrimaryParams;
	private RelativeLayout.LayoutParams doublePrimaryParams;
	private RelativeLayout.LayoutParams doubleSecondaryParams;

	public enum ProfilePictureType {
		INBOX,
		CONVERSATION,
		ADDRESSING,
		GROUP_DETAILS,
		CONTACT_DETAILS
	}

	public TFProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TFProfilePictureView(Context context) {
		this(context, null);
	}

	public TFProfilePictureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		setVisibility(View.GONE);
		LayoutInflater.from(getContext()).inflate(R.layout.tfa_profile_picture_view, this);
		primaryPicture = (ProfilePictureView)findViewById(R.id.primary_contact_picture);
		secondaryPicture = (ProfilePictureView)findViewById(R.id.secondary_contact_picture);
		// Placed on top so the primary picture covers the secondary one where they overlap.
		primaryPicture.bringToFront();
	}

	public void setContact(int defaultImageRes, String singleUrl, String singleText) {
		bindPictures(defaultImageRes, singleUrl, singleText, 0, null, null);
	}
	
	/**
	 * isGroup is passed as the noBackground flag, clearing the primary picture's background, and
	 * isBot as the flag handed to the primary picture's setImageUrl.
	 */
	public void setContactWithFlags(int defaultImageRes, String singleUrl, String singleText, boolean isGroup, boolean isBot) {
		bindPicturesFull(defaultImageRes, singleUrl, singleText, 0, null, null, isGroup, isBot);
	}

	public void setImageUrl(String imageUrl) {
		bindPictures(0, imageUrl, null, 0, null, null);
	}

	/**
	 * Sets contact pictures from comma separated values.<br>
	 * Names should be also comma separated and in the same order as urls.
	 */
	public void setContactsFromCsv(String urls, String names) {
		// Empty or null names bind a blank picture; otherwise urls must be non-null, since it is
		// split too.
		if (TextUtils.isEmpty(names)) {
			bindPictures(0, null, null, 0, null, null);
		} else {
			// Only the first two entries are used. For urls "a.png, b.png" and names "Ann,Bob" the
			// primary gets a.png with Ann and the secondary b.png with Bob; urls are trimmed but
			// names are not, so "Ann, Bob" would give " Bob".
			String[] urlsArray = urls.split(",");
			String[] namesArray = names.split(",");
			String secondaryUrl = null;
			String secondaryName = null;
			if (urlsArray.length > 1) {
				secondaryUrl = urlsArray[1].trim();
			}
			if (namesArray.length > 1) {
				secondaryName = namesArray[1];
			}
			bindPictures(0, urlsArray[0].trim(), namesArray[0], 0, secondaryUrl, secondaryName);
		}
	}

	/**
	 * Sets the primary and secondary contact pictures with their names.
	 */
	public void setContactDetails(String singleUrl, String singleText, String doubleUrl, String doubleText) {
		bindPictures(0, singleUrl, singleText, 0, doubleUrl, doubleText);
	}

	private void bindPictures(int defaultImageRes, String singleUrl, String singleText, int doubleImageRes, String doubleUrl, String doubleText) {
		bindPicturesOptional(defaultImageRes, singleUrl, singleText, doubleImageRes, doubleUrl, doubleText, false);
	}

	private void bindPicturesOptional(int defaultImageRes, String singleUrl, String singleText, int doubleImageRes, String doubleUrl, String doubleText, boolean noBackground) {
		bindPicturesFull(defaultImageRes, singleUrl, singleText, doubleImageRes, doubleUrl, doubleText, noBackground, false);
	}

	private void bindPicturesFull(int defaultImageRes, String singleUrl, String singleText, int doubleImageRes, String doubleUrl, String doubleText, boolean noBackground, boolean noUrl) {
		boolean doubleExists = false;
		// The double layout depends only on a non-empty second name; a second url without a name
		// is ignored.
		if (!TextUtils.isEmpty(doubleText)) {
			doubleExists = true;
		}

		if (doubleExists) {
			applySizes(true);
			secondaryPicture.setVisibility(View.VISIBLE);
			String initials = AppConfig.TextFormatter.format(doubleText);
			secondaryPicture.setDefaultImageResId(doubleImageRes);
			secondaryPicture.setText(initials);
			secondaryPicture.setBorder(true);

			primaryPicture.setBackgroundResource(R.drawable.theme_circle_small_white_border);

			// The secondary url and its background are applied only when the url is non-empty.
			if (!TextUtils.isEmpty(doubleUrl)) {
				secondaryPicture.setBackgroundResource(R.drawable.theme_circle_small);
				secondaryPicture.setImageUrl(doubleUrl);
			}
		} else {
			applySizes(false);
			secondaryPicture.setVisibility(View.GONE);
		}

		// The primary border follows the double mode and is set again on every bind.
		primaryPicture.setBorder(doubleExists);

		String initials = AppConfig.TextFormatter.format(singleText);
		primaryPicture.setDefaultImageResId(defaultImageRes);
		primaryPicture.setText(initials);
		primaryPicture.setImageUrl(singleUrl, noUrl);

		// Runs after the double branch, so clearing the background also removes the white border
		// set there.
		if (noBackground) {
			primaryPicture.setBackgroundResource(0);
		}

		setVisibility(View.VISIBLE);
	}

	private void applySizes(boolean doubleExists) {
		// Reads the stored layout params, so setPictureType must have been called before any bind.
		DebugChecksBase.checkArgument(BuildFlags.DEBUG && hasAllSizes(), "need to set sizes!");
		if (doubleExists) {
			AppConfig.ViewHelpers.applyLayoutParams(primaryPicture, doublePrimaryParams);
			primaryPicture.setTextSize(textSizeDouble);
			primaryPicture.setPictureSize(pictureSizeDouble);
			AppConfig.ViewHelpers.applyLayoutParams(secondaryPicture, doubleSecondaryParams);
			secondaryPicture.setTextSize(textSizeDouble);
			secondaryPicture.setPictureSize(pictureSizeDouble);
		} else {
			AppConfig.ViewHelpers.applyLayoutParams(primaryPicture, singlePrimaryParams);
			primaryPicture.setTextSize(textSizeSingle);
			primaryPicture.setPictureSize(pictureSizeSingle);
		}
	}

	private boolean hasAllSizes() {
		return pictureSizeSingle != null && pictureSizeDouble != null &&
				textSizeSingle != null && textSizeDouble != null &&
				marginTop != null && marginLeft != null;
	}

	public void setPictureType(ProfilePictureType type) {
		float pictureSizeSingle = 0;
		float pictureSizeDouble = 0;
		float textSizeSingle = 0;
		float textSizeDouble = 0;
		float marginTop = 0;
		float marginLeft = 0;
		Resources res = getResources();
		// Each type picks picture, initials and margin dimensions in pixels; CONVERSATION leaves
		// every value at 0, which gives zero-size layout params.
		switch (type) {
		case INBOX:
			pictureSizeSingle = res.getDimension(R.dimen.profile_size_inbox_single);
			pictureSizeDouble = res.getDimension(R.dimen.profile_size_inbox_double);
			textSizeSingle = res.getDimension(R.dimen.font_size_contact_initials);
			textSizeDouble = res.getDimension(R.dimen.font_size_contact_initials);
			marginTop = res.getDimension(R.dimen.profile_size_margin_left_inbox);
			marginLeft = res.getDimension(R.dimen.profile_size_margin_left_inbox);
			break;
		case CONVERSATION:
			break;
		case ADDRESSING:
			pictureSizeSingle = res.getDimension(R.dimen.standard_profile_picture_size);
			pictureSizeDouble = res.getDimension(R.dimen.profile_size_inbox_double);
			textSizeSingle = res.getDimension(R.dimen.font_size_contact_initials);
			textSizeDouble = res.getDimension(R.dimen.font_size_contact_initials);
			marginTop = res.getDimension(R.dimen.profile_size_margin_left_inbox);
			marginLeft = res.getDimension(R.dimen.profile_size_margin_left_inbox);
			break;
		case GROUP_DETAILS:
			pictureSizeSingle = res.getDimension(R.dimen.profile_size_group_details_single);
			pictureSizeDouble = res.getDimension(R.dimen.profile_size_group_details_double);
			textSizeSingle = res.getDimension(R.dimen.font_size_contact_initials);
			textSizeDouble = res.getDimension(R.dimen.font_size_contact_initials);
			marginTop = res.getDimension(R.dimen.profile_size_margin_left_group_details);
			marginLeft = res.getDimension(R.dimen.profile_size_margin_left_group_details);
			break;
		case CONTACT_DETAILS:
			pictureSizeSingle = res.getDimension(R.dimen.profile_size_inbox_single);
			pictureSizeDouble = res.getDimension(R.dimen.profile_size_inbox_double);
			textSizeSingle = res.getDimension(R.dimen.font_size_contact_initials);
			textSizeDouble = res.getDimension(R.dimen.font_size_contact_initials);
			marginTop = res.getDimension(R.dimen.profile_size_margin_left_inbox);
			// Contact details take the left margin from its own dimension while the top margin
			// matches the inbox.
			marginLeft = res.getDimension(R.dimen.contact_details_avatar_margin_right);
			break;
		default:
			Preconditions2.checkState(BuildFlags.DEBUG && false, "invalid type: " + type);
		}
		storeSizes(pictureSizeSingle, pictureSizeDouble, textSizeSingle, textSizeDouble, marginTop, marginLeft);
	}

	private void storeSizes(float pictureSizeSingle,
			float pictureSizeDouble,
			float textSizeSingle,
			float textSizeDouble,
			float marginTop,
			float marginLeft) {
		// Picture sizes and margins are truncated to whole pixels, so 40.7 becomes 40; text sizes
		// keep their fractions.
		this.pictureSizeSingle = (int)pictureSizeSingle;
		this.pictureSizeDouble = (int)pictureSizeDouble;
		this.textSizeSingle = textSizeSingle;
		this.textSizeDouble = textSizeDouble;
		this.marginTop = (int)marginTop;
		this.marginLeft = (int)marginLeft;

		// Pictures are square, with width and height both equal to the stored size.
		singlePrimaryParams = new RelativeLayout.LayoutParams(this.pictureSizeSingle, this.pictureSizeSingle);
		doublePrimaryParams = new RelativeLayout.LayoutParams(this.pictureSizeDouble, this.pictureSizeDouble);
		doubleSecondaryParams = new RelativeLayout.LayoutParams(this.pictureSizeDouble, this.pictureSizeDouble);

		// Only the secondary picture is offset, by the left and top margins, so in the double
		// layout it sits below and to the right of the primary, which stays at the top left
		// corner.
		doubleSecondaryParams.setMargins(this.marginLeft, this.marginTop, 0, 0);
	}
}
