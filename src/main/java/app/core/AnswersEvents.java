/*
 * Static helpers that build Crashlytics Answers events for login, sign-up, push-registration
 * changes, logout, purchases, add-to-cart and checkout, then log each event at once. Purchase,
 * cart and checkout events carry a price only when a PortingInfo gives a positive USD amount. In
 * that case the currency is taken from the PortingInfo's code. None of the methods keeps state.
 */
package app.core;

import android.text.TextUtils;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import java.math.BigDecimal;
import java.util.Currency;

public class AnswersEvents {

    /**
     * The method attribute records only whether a username or a phone number was used, not the
     * value entered.
     */
    public static void logLogin( boolean success, boolean using_username ) {
        Answers.getInstance().logLogin( new LoginEvent()
                .putMethod( using_username ? "Username" : "Phone Number" )
                .putSuccess( success )
        );
    }

    /**
     * Sign-up is always reported with the method "Username".
     */
    public static void logSignUp( boolean success ) {
        Answers.getInstance().logSignUp( new SignUpEvent()
                .putMethod( "Username" )
                .putSuccess( success )
        );
    }

    /**
     * The "Source" attribute is passed through as given.
     */
    public static void logGcmRegistrationStarted( String source ) {
        Answers.getInstance().logCustom( new CustomEvent( "GCM Registration Started" )
                .putCustomAttribute( "Source", source )
        );
    }

    public static void logGcmRegistrationResponse( boolean success ) {
        Answers.getInstance().logCustom( new CustomEvent( "GCM Registration Response" )
                .putCustomAttribute( "Response", success ? "Successful" : "Failure" )
        );
    }

    /**
     * The "Activating" attribute names the mechanism being switched to: "GCM" when true, "Poller"
     * when false.
     */
    public static void logPollerGcmTransition( boolean activatingGcm, String source ) {

        Answers.getInstance().logCustom( new CustomEvent( "Poller <-> GCM Transition" )
                .putCustomAttribute( "Activating", activatingGcm ? "GCM" : "Poller" )
                .putCustomAttribute( "From", source )
        );
    }

    public static void logLogout( String reason, boolean logoutError ) {
        long timesetLoggedIn = Preferences.User.Login.getTimestamp();
        // The divisor is the number of milliseconds in a day (86,400,000), so a login made 36
        // hours ago gives 1.5 days; float division keeps the fraction.
        float daysLoggedIn = ( System.currentTimeMillis() - timesetLoggedIn ) / (1000f * 60 * 60 * 24);

        Answers.getInstance().logCustom( new CustomEvent( "Logout" )
                .putCustomAttribute( "Days logged in", daysLoggedIn )
                .putCustomAttribute( "Source", reason )
                .putCustomAttribute( "Had Error", String.valueOf(logoutError ) )
        );
    }

    public static void logSubscriptionPurchase( SubscriptionProduct product  ) {
        // Price is the product's default USD price with currency fixed to USD, and success is
        // always true because only completed purchases are logged here.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemPrice( BigDecimal.valueOf( product.getDefaultPriceUSD() ) )
                        .putCurrency( Currency.getInstance( "USD" ) )
                        .putItemName( product.toString() )
                        .putItemType( "Subscription" )
                        .putItemId( product.getSku() )
                        .putSuccess( true )
        );
    }

    public static void logInAppPurchase(ConsumableProduct product, PortingInfo portingInfo) {
        PurchaseEvent event = new PurchaseEvent()
                .putItemName(product.toString())
                .putItemType("In-app purchase")
                .putItemId(product.getSku())
                .putSuccess(true);

        // If we have a price for the item then we pass it along.
        if (portingInfo != null) {
            // The price is computed only when porting information is present; an amount of zero or
            // less leaves the event without price and currency.
            double usd = Helpers.AccountJsonBuilder.toUsd(portingInfo.getPrice());
            if (usd > 0) {
                event.putItemPrice(BigDecimal.valueOf(usd));
                // Currency.getInstance throws for a code that is not a valid ISO 4217 code, so the
                // PortingInfo code must be one.
                event.putCurrency(Currency.getInstance(portingInfo.getCurrencyCode()));
            }
        }

        Answers.getInstance().logPurchase(event);
    }

    public static void logAddToCart( Product product, PortingInfo portingInfo, String source ) {
        // The "From" attribute falls back to "Unknown" when source is null or empty.
        AddToCartEvent event = new AddToCartEvent()
                .putItemName( product.toString() )
                .putItemType( "In-app purchase" )
                .putItemId( product.getSku() )
                .putCustomAttribute( "From", TextUtils.isEmpty( source )? "Unknown" : source );

        // A null PortingInfo yields 0.0 here, which skips the price block and so never reaches
        // portingInfo.getCurrencyCode().
        double usd = getItemPriceUsd(portingInfo);
        if (usd > 0) {
            event.putItemPrice(BigDecimal.valueOf(usd));
            event.putCurrency(Currency.getInstance(portingInfo.getCurrencyCode()));
        }

        Answers.getInstance().logAddToCart( event );
    }

    public static void logStartCheckout(PortingInfo portingInfo, String source) {
        StartCheckoutEvent event = new StartCheckoutEvent();

        // A checkout is always counted as a single item.
        event.putItemCount(1);
        event.putCustomAttribute("From", TextUtils.isEmpty(source) ? "Unknown" : source);

        double usd = getItemPriceUsd(portingInfo);
        // If we have a price for the item then we pass it along.
        if (usd > 0) {
            event.putTotalPrice(BigDecimal.valueOf(usd));
            event.putCurrency(Currency.getInstance(portingInfo.getCurrencyCode()));
        }

        Answers.getInstance().logStartCheckout(event);
    }

    /**
     * Returns 0.0 for null input, which callers treat as "no price" because they attach a price
     * only when it is above zero.
     */
    private static double getItemPriceUsd(PortingInfo portingInfo) {
        if (portingInfo != null) {
            return Helpers.AccountJsonBuilder.toUsd(portingInfo.getPrice());
        }
        return 0.0d;
    }

}
