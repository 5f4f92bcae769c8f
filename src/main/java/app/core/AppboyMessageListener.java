/*
 * Receives Appboy in-app messages and diverts modal messages whose extras mark them as a BSM
 * conversation message or an Infobar. Such messages are stored in the local database through
 * BsmDao instead of being shown as the SDK's modal. onInAppMessageReceived passes modals with
 * extras to handleAppboyMessage. That method logs an impression and hands a BsmTask or InfobarTask
 * to AppConfig.ContentValuesHelper.runAsync. Each task later calls back into insertBsmMessage or
 * insertInfobar, which read the button, duration, priority and campaign fields from the modal and
 * validate them. Valid entries are upserted, and invalid ones are logged and reported as a
 * misconfigured-campaign analytics event.
 */
package app.core;

import android.text.TextUtils;

import com.appboy.models.IInAppMessage;
import com.appboy.models.InAppMessageModal;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.Collections;
import java.util.List;

public class AppboyMessageListener implements IInAppMessageManagerListener
{
    private static final AppboyMessageListener instance = new AppboyMessageListener();

    private AppboyMessageListener()
    {
    }

    public static AppboyMessageListener getInstance()
    {
        return instance;
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage)
    {
        // Every message, diverted or not, is allowed to display immediately at this stage.
        return InAppMessageOperation.DISPLAY_NOW;
    }

    private boolean handleAppboyMessage( InAppMessageModal modal )
    {
        Assertions.check( BuildFlags.DEBUG && modal != null && modal.getExtras() != null, "invalid modal message" );

        boolean containsBsm;

        // Boolean.parseBoolean is true only for the text "true" in any case, so a missing or other
        // value is false; when both flags are set, the BSM branch wins because it is checked
        // first.
        if ( Boolean.parseBoolean( modal.getExtras().get( "AppboyBSM" ) ) )
        {
            AppLogger.getInstance().info("AppboyInAppMessageListener: handleAppboyMessage() will handle this as BSM message");

            // The impression is logged here because the message is stored for later display rather
            // than shown by the SDK now.
            modal.logImpression();
            AppConfig.ContentValuesHelper.runAsync( new BsmTask( this, modal), "insert BSM message from AppBoy" );

            containsBsm = true;
        }
        else if ( Boolean.parseBoolean( modal.getExtras().get( "Infobar" ) ) )
        {
            AppLogger.getInstance().info("AppboyInAppMessageListener: handleAppboyMessage() will handle this as Infobar message");

            modal.logImpression();
            AppConfig.ContentValuesHelper.runAsync( new InfobarTask( this, modal), "insert BSM infobar from AppBoy" );

            containsBsm = true;
        }
        else
        {
            AppLogger.getInstance().info("AppboyInAppMessageListener: handleAppboyMessage() is neither BSM " +
                    "nor Infobar, so system should handle");

            containsBsm = false;
        }
        return containsBsm;
    }

    /**
     * Called from InfobarTask on whichever thread runAsync uses.
     */
    final void insertInfobar( InAppMessageModal modal )
    {
        int displayDurationInMinutes = 0;

        try
        {
            String displayDuration = modal.getExtras().get( "DisplayDuration" );
            // Any failure, including a missing extra (parseInt throws on null), leaves the
            // duration at 0 minutes.
            displayDurationInMinutes = Integer.parseInt(displayDuration);
        }
        catch ( Throwable t )
        {
            AppLogger.getInstance().severe("AppboyInAppMessageListener: Cannot parse DisplayDuration field into minutes. Value is: "+
                    modal.getExtras().get("DisplayDuration"));
        }

        List<MessageButton> messageButtons = modal.getMessageButtons();

        // Only the first button is used; with no buttons the text and URL become empty strings,
        // which then fails the validity check below.
        String ctaText = messageButtons!=null && messageButtons.size()>0? messageButtons.get( 0 ).getText() : "";
        String url = messageButtons!=null && messageButtons.size()>0 && messageButtons.get(0).getUri()!=null ?
                messageButtons.get( 0 ).getUri().toString() : "";

        long beginTimeStamp = System.currentTimeMillis();
        // Minutes are converted with a long factor so the product cannot overflow int: "30" gives
        // 30 × 60000 = 1,800,000 ms after now; a duration of 0 makes the expiration equal the
        // begin time, give or take the gap between the two clock reads.
        long expirationTimeStamp = System.currentTimeMillis() + (displayDurationInMinutes * 60000L);

        String priorityTempString = modal.getExtras().get( "Priority" );
        int priority = 0;

        // Maps "low", "medium" and "high" to 0, 1 and 2; a missing, empty or unknown value keeps
        // priority 0, the same as "low".
        if (!TextUtils.isEmpty(priorityTempString)) {

            switch (priorityTempString) {
                case "low":
                    priority = 0;
                    break;

                case "medium":
                    priority = 1;
                    break;

                case "high":
                    priority = 2;
                    break;
            }
        }

        String backendCampaignId = modal.getExtras().get( "BackendCampaignID" );

        BsmInfo bsmInfo = new BsmInfo( backendCampaignId, modal.getMessage(), ctaText, url,
                priority, displayDurationInMinutes, beginTimeStamp, expirationTimeStamp, true);

        AppLogger.getInstance().info("AppboyNativeMessage: Received message: "+bsmInfo.toString());

        // An infobar is stored only if campaign ID, message text and call-to-action text are all
        // non-empty.
        boolean valid = !TextUtils.isEmpty(bsmInfo.getBackendId()) && !TextUtils.isEmpty(bsmInfo.getMessage()) && !TextUtils.isEmpty(bsmInfo.getCtaText());

        if(valid)
        {
            BsmDao.upsertInfobar( bsmInfo );
        }
        else
        {
            AppLogger.getInstance().severe("AppboyInAppMessageListener: Cannot insert a appboy infobar because of incomplete fields: "+
                    bsmInfo);

            AnalyticsEvent.create("InfoBar Campaign Misconfigured")
                    .withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY)
                    .send();
        }
    }

    /**
     * Called from BsmTask. Each message is filed under the brand conversation whose name is the
     * brand_name string resource.
     */
    final void insertBsmMessage( InAppMessageModal modal )
    {
        BsmThread brand = BsmDao.getBrandByName( TFApplication.getTFApplication().getString( R.string.brand_name ) );

        if ( brand == null )
        {
            // The default brand's fields may come from preferences, while the lookup below matches
            // the resource name, so the second lookup can still come back null; in that case the
            // method returns without storing anything.
            insertDefaultBrand();

            brand = BsmDao.getBrandByName( TFApplication.getTFApplication().getString( R.string.brand_name ) );
            AppLogger.getInstance().severe("AppboyInAppMessageListener: handleAppboyMessage() did " +
                    "not found a saved brand conversation, generating one from saved information: "+brand);

            Assertions.check( BuildFlags.DEBUG && brand!=null, "Must have been generated!");

            if ( brand == null )
            {
                return;
            }
        }

        String ownerId = brand.getBackendId();

        String backendCampaignId = modal.getExtras().get( "BackendCampaignID" );
        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(backendCampaignId), "Backend ID cannot be empty");

        String title = modal.getHeader();
        String message = modal.getMessage();

        int displayDurationInMinutes = 0;

        try
        {
            String displayDuration = modal.getExtras().get( "DisplayDuration" );
            displayDurationInMinutes = Integer.parseInt(displayDuration);
        }
        catch ( Throwable t )
        {
            AppLogger.getInstance().severe("AppboyInAppMessageListener: Cannot parse DisplayDuration field into minutes. Value is: "+
                    modal.getExtras().get("DisplayDuration"));
        }

        long beginTimeStamp = System.currentTimeMillis();
        long expirationTimeStamp = System.currentTimeMillis() + (displayDurationInMinutes * 60000L);

        List<MessageButton> messageButtons = modal.getMessageButtons();

        String ctaText = messageButtons!=null && messageButtons.size()>0? messageButtons.get( 0 ).getText() : "";
        String url = messageButtons!=null && messageButtons.size()>0 && messageButtons.get(0).getUri()!=null ?
                messageButtons.get( 0 ).getUri().toString() : "";

        String button1Type = modal.getExtras().get( "Button1Type" );
        // Button types other than the values isPrimaryOrSpecial accepts are replaced: the first
        // button falls back to "primary" and the second to "special".
        button1Type = AppboyNativeMessage.isPrimaryOrSpecial( button1Type ) ? button1Type : "primary";

        String button2Text = messageButtons!=null && messageButtons.size()>1? messageButtons.get( 1 ).getText() : "";
        String button2Url = messageButtons!=null && messageButtons.size()>1 && messageButtons.get(1).getUri()!=null ?
                messageButtons.get( 1 ).getUri().toString() : "";

        String button2Type = modal.getExtras().get( "Button2Type" );
        button2Type = AppboyNativeMessage.isPrimaryOrSpecial( button2Type ) ? button2Type : "special";

        // Missing or non-"true" extras mean the message is not dismissed after a user response.
        boolean dismissOnClick = Boolean.parseBoolean( modal.getExtras().get( "DismissAfterUserResponse" ) );

        AppboyNativeMessage nativeMessage = new AppboyNativeMessage( backendCampaignId, modal.getImageUrl(), modal.getHeader(),
                modal.getMessage(), ctaText, button1Type, url, button2Text, button2Type, button2Url, dismissOnClick);

        AppLogger.getInstance().info("AppboyNativeMessage: Received message: "+nativeMessage.toString());

        BsmConversationItem bsmItem = new BsmConversationItem( ownerId, backendCampaignId, title,
                message, "", "", displayDurationInMinutes, beginTimeStamp,
                expirationTimeStamp, nativeMessage);

        // Storage needs a header, a primary button text and a campaign ID; the message body and
        // the second button may be empty.
        boolean valid = !TextUtils.isEmpty(nativeMessage.getMessageHeader()) &&
                !TextUtils.isEmpty( nativeMessage.getPrimaryButtonText()) &&
                !TextUtils.isEmpty( bsmItem.getBackendId());

        if(valid)
        {
            BsmDao.upsertMessages( Collections.singletonList( bsmItem ) );

            // Posted only after the upsert, so code listening for 3006 sees the new message
            // already in the database.
            EventBus.getInstance().post( 3006 );
        }
        else
        {
            AppLogger.getInstance().severe("AppboyInAppMessageListener: Cannot insert a appboy native message because of incomplete fields: "+
                    bsmItem);

            AnalyticsEvent.create("BSM Campaign Misconfigured")
                    .withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY)
                    .send();
        }
    }

    /**
     * Each brand field is taken from the saved user preferences and falls back to the matching
     * string resource when that preference is null or empty.
     */
    private void insertDefaultBrand()
    {
        String defaultBrandBackendId = Preferences.User.Brand.getBackendId();
        if ( TextUtils.isEmpty( defaultBrandBackendId ) )
        {
            defaultBrandBackendId = TFApplication.getTFApplication().getString( R.string.brand_id );
        }

        String brandName = Preferences.User.Brand.getName();
        if ( TextUtils.isEmpty( brandName ) )
        {
            brandName = TFApplication.getTFApplication().getString( R.string.brand_name );
        }

        String brandPicUrl = Preferences.User.Brand.getPicUrl();
        if ( TextUtils.isEmpty( brandPicUrl ) )
        {
            brandPicUrl = TFApplication.getTFApplication().getString( R.string.brand_pic_url );
        }

        BsmThread defaultBrand = new BsmThread(defaultBrandBackendId, brandName, brandPicUrl);

        BsmDao.upsertBrands( Collections.singletonList( defaultBrand ), null );
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage)
    {
        boolean isBsm = false;

        // Non-modal messages and modals without extras are never diverted and return false.
        if ( inAppMessage instanceof InAppMessageModal )
        {
            InAppMessageModal modal = (InAppMessageModal) inAppMessage;

            if (modal.getExtras() != null)
            {
                isBsm = handleAppboyMessage( modal );
            }
        }

        // Per the log line in handleAppboyMessage, a false result leaves the message for the
        // system to handle.
        return isBsm;
    }

    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser)
    {
        return false;
    }

    @Override
    public boolean onInAppMessageButtonClicked(MessageButton messageButton, InAppMessageCloser inAppMessageCloser)
    {
        return false;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage)
    {
    }
}
