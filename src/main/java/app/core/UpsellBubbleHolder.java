/*
 * Chat bubble offering voicemail transcription. Its text comes from the upsell handler rather than
 * the cursor, and bind turns the handler's link text inside that message into a clickable span.
 * One UpsellClickListener serves both the span and the close button and tells them apart by the
 * clicked view's id. Either path records the upsell as dismissed and posts an event; the subscribe
 * path then lets the handler act on the click.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.util.VoicemailTranscriptionUpsellHandler;

public class UpsellBubbleHolder extends BubbleViewHolder
{

	private ImageView closeButton;
	private UpsellClickListener upsellClickListener;
	/**
	 * Looked up once per holder from the service locator, keyed by a string resource.
	 */
	private VoicemailTranscriptionUpsellHandler upsellHandler = (VoicemailTranscriptionUpsellHandler) AppConfig.PurchaseLoggerLocator.getService(com.galvidex.ppa.R.string.voicemail_upsell_helper);
	
	public UpsellBubbleHolder(View itemView)
	{
		super(itemView);
		closeButton = (ImageView) itemView.findViewById(com.galvidex.ppa.R.id.iv_close_button);
		// The maximum bubble width is displayMode less the voicemail_upsell_difference dimension.
		setMaxWidth(displayMode - (int) itemView.getResources().getDimension(com.galvidex.ppa.R.dimen.voicemail_upsell_difference));
		upsellClickListener = new UpsellClickListener();
	}

	@Override
	protected String getMessageText(Cursor aCursor)
	{
		return upsellHandler.getMessageText(context);
	}
	
	@Override
	public void bind(Cursor aCursor, boolean aDateChanged, boolean aIsVoicemailItem)
	{
		super.bind(aCursor, aDateChanged, aIsVoicemailItem);
		
		closeButton.setOnClickListener(upsellClickListener);
		// Reads back the text that the superclass bind left in the view.
		String messageText = textView.getText().toString();
		if(!TextUtils.isEmpty(messageText))
		{
			String linkText = upsellHandler.getLinkText(context);
			// The span covers the first match of the link text; with message "Get transcripts.
			// Subscribe now" and link "Subscribe now", it spans characters 17 to 30.
			AppConfig.ViewHelpers.applyClickableSpan(textView, messageText, messageText.indexOf(linkText), messageText.indexOf(linkText) + linkText.length(), upsellClickListener, true, itemView.getResources().getColor(com.galvidex.ppa.R.color.primary_color));
		}
		else
		{
			// With empty text there is nothing to span, so the whole text view takes the click.
			textView.setOnClickListener(upsellClickListener);
		}
	}
	
	private void dismissUpsell()
	{
		// The preference is written before the event is posted, so anything reacting to the event
		// already sees the upsell as dismissed.
		Preferences.Voicemail.TranscriptionUpsell.setDismissed(true);
		// notify listeners that the transcription upsell changed
		EventBus.getInstance().post(3014);
	}
	
	public class UpsellClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View aView)
		{
			// Clicks from views with other ids are ignored.
			switch(aView.getId())
			{
			case com.galvidex.ppa.R.id.item_text:
				AnalyticsEvent.create("VM transcription Subscribe Now")
						.withKey(AnalyticsEvent.Provider.FB, UniqueIdHolder.uniqueIdProvider)
						.addParam("Options", "click on subscribe link")
						.send();
				dismissUpsell();
				upsellHandler.handleClick(context);
				break;
			case com.galvidex.ppa.R.id.iv_close_button:
				AnalyticsEvent.create("VM transcription Subscribe Now")
						.withKey(AnalyticsEvent.Provider.FB, UniqueIdHolder.uniqueIdProvider)
						.addParam("Options", "hit x icon")
						.send();
				dismissUpsell();
				break;
			}
		}
	}

}
