package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

/**
 * A row showing one phone number of a contact, with favorite, message and call actions.
 *
 */
public class PhoneNumberDetailsView extends LinearLayout implements View.OnClickListener{

	
	private String phoneNumber;
	private String displayName;
	private boolean favorite;
	private TextView numberLabel;
	private TextView phoneNumberText;
	private PhoneNumberDetailsListener callbacks;
	private View separator;
	private long contactId;
	private ImageView favoriteIcon;



	/**
	 * Instantiates a new phone number details view.
	 *
	 * @param context the context
	 */
	public PhoneNumberDetailsView(Context context){
		this(context, null);
	}
	
	/**
	 * Instantiates a new phone number details view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public PhoneNumberDetailsView(Context context, AttributeSet attrs){
		this(context, attrs, -1);
	}
	
	/**
	 * Instantiates a new phone number details view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public PhoneNumberDetailsView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs,defStyle);
		
		initView(context);
	}
	
	/**
	 * Inits the view.
	 *
	 * @param context the context
	 */
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.contact_details_phone_row, this);
		
		numberLabel = (TextView)findViewById(R.id.number_label);
		phoneNumberText = (TextView)findViewById(R.id.phone_number);
		favoriteIcon = (ImageView)findViewById(R.id.contact_row_favorite);
		separator = findViewById(R.id.separator);
		
		// All four tappable regions route to onClick below, which tells them apart by id.
		findViewById(R.id.contact_row_favorite).setOnClickListener(this);
		findViewById(R.id.contact_row_message).setOnClickListener(this);
		findViewById(R.id.contact_row_call).setOnClickListener(this);
		findViewById(R.id.ll_number).setOnClickListener(this);
	}
	
	/**
	 * Bind.
	 *
	 * @param context the context
	 * @param phoneNumber the phone number
	 * @param displayName the display name
	 * @param numberType the number type
	 * @param contactId the contact id
	 * @param favoriteStatus the favorite status
	 * @param fullphoneNumberView the fullphone number view
	 */
	public void bind(Context context,String phoneNumber,String displayName,String numberType,long contactId, boolean favoriteStatus, boolean fullphoneNumberView){
		// Kept so the click handlers can report them without reading back from the child views.
		this.phoneNumber = phoneNumber;
		this.displayName = displayName;
		this.favorite = favoriteStatus;
		this.contactId = contactId;
		
		phoneNumberText.setText(phoneNumber);
		// Only switches to bold; a false flag leaves whatever typeface the text view already has.
		if(fullphoneNumberView) {
			phoneNumberText.setTypeface(null, Typeface.BOLD);
		}
		
		numberLabel.setText(numberType);
		
		favoriteIcon.setImageDrawable(favorite ? context.getResources().getDrawable(R.drawable.heart_icon_color) : context.getResources().getDrawable(R.drawable.heart_icon_disabled));
		
	}

	/**
	 * Set the visibility of the horizontal separator view
	 *
	 * @param visible whether to show or hide the view
	 */
	public void setSeparatorVisibility(boolean visible){
		// GONE rather than INVISIBLE, so a hidden separator takes no space in the row.
		separator.setVisibility(visible ? VISIBLE: GONE);
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// With no callbacks set, every click is ignored, and the favorite flag is not flipped
		// either.
		if(callbacks!=null){
			switch(v.getId()){
				case R.id.contact_row_favorite:
					// Flipped before notifying so the callback gets the new state; a second tap
					// reports the old state again.
					favorite = !favorite;
					callbacks.onFavoriteToggled(contactId,favorite);
					break;
				case R.id.contact_row_message:
					callbacks.onMessageClicked(phoneNumber);
					break;
				// Tapping the number itself acts the same as the call button.
				case R.id.ll_number:
				case R.id.contact_row_call:
					callbacks.onCallClicked(phoneNumber,displayName);
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Sets the callbacks.
	 *
	 * @param callbackListener the new callbacks
	 */
	public void setCallbacks(PhoneNumberDetailsListener callbackListener){
		this.callbacks = callbackListener;
	}
	
	/**
	 * Receives the actions of a phone number row; registered with setCallbacks.
	 */
	public static interface PhoneNumberDetailsListener{
		
		/**
		 * On call clicked.
		 *
		 * @param number the number
		 */
		void onCallClicked(String number,String name);
		
		/**
		 * On message clicked.
		 *
		 * @param number the number
		 */
		void onMessageClicked(String number);
		
		/**
		 * On favorite toggled.
		 *
		 * @param isFavorite the is favorite
		 */
		void onFavoriteToggled(long contactId,boolean isFavorite);
	}


	
	
}
