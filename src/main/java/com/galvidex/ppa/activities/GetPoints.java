/*
 * Point store screen that runs a purchase through BillingService. onCreate attaches the service
 * and registers a BillingPurchaseObserver. Each onResume shows one of three managed dialogs,
 * chosen by network availability and whether a Google account is stored. The SKU dialog tracks the
 * chosen row and sends a purchase request on its positive button, while the other dialogs lead to
 * system settings. Any dialog dismissal finishes the activity, and the observer also finishes it
 * once a purchase response arrives.
 */
package com.galvidex.ppa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.billing.BillingService;
import com.galvidex.ppa.store.TFSettings;

import unnamed.AdSettings;
import app.core.AppLogger;
import unnamed.BillingConstants;
import unnamed.BillingManager;
import app.core.DebugFlags;
import app.core.DialogUtils;
import unnamed.Expect;
import unnamed.NumberManager;
import unnamed.PurchaseObserver;
import unnamed.ScreenTracker;
import unnamed.Sku;

/**
 * This activity handles the point purchase flow.
 */
public class GetPoints extends TFActivity implements DialogInterface.OnDismissListener {

  private BillingService billingService;
  private PurchaseObserver purchaseObserver;
  private Handler handler;
  /**
   * The Sku currently checked in the SKU dialog. It is set to the first Sku when that dialog is
   * built and updated on each row tap.
   */
  private Sku selectedItem;

  private AlertDialog skuDialog;
  private AlertDialog accountDialog;
  private AlertDialog noInternetDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Expect.check(DebugFlags.ENABLED
        && NumberManager.getInstance().getNumberType() == NumberManager.NumberType.SYM, "Accessing from wrong sku: "
        + NumberManager.getInstance().getNumberType().getName());

    billingService = new BillingService();
    billingService.attachContext(this);

    // Register the observer that handles point purchase responses.
    handler = new Handler();
    // Handler() binds to the current thread's Looper, which in onCreate is the UI thread, and is
    // passed to the observer's base class.
    purchaseObserver = new BillingPurchaseObserver(this, handler);
    BillingManager.registerObserver(purchaseObserver);

    // If billing is unsupported this is only logged; the activity carries on and still shows its
    // dialogs.
    boolean billingSupported = billingService.checkBillingSupported();
    if (!billingSupported) {
      AppLogger.getLogger().info("BS: billing not supported!");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Unbind from in-app billing
    billingService.disconnect();
  }

  /** {@inheritDoc} */
  @Override
  protected void onResume() {
    // Dialog ids are 1 for no internet, 2 for the SKU list and 3 for a missing account. Network is
    // checked before the account, so without a connection dialog 1 shows even when an account is
    // stored.
    super.onResume();

    // check for internet connection
    if (!AdSettings.getInstance().isNetworkAvailable()) {
      showDialog(1);
    } else if (!TextUtils.isEmpty(TFSettings.getSettings().getGoogleAccount())) {
      showDialog(2);
    } else {
      showDialog(3);
    }
  }

  /** {@inheritDoc} */
  @Override
  protected Dialog onCreateDialog(int id) {
    // showDialog builds each id only on its first request and reuses that dialog afterwards, so
    // each builder runs once per activity instance.
    switch (id) {
      case 1:
        noInternetDialog = (new AlertDialog.Builder(this)).create();
        noInternetDialog.setTitle(getString(R.string.error_no_internet_title));
        noInternetDialog.setMessage(getString(R.string.error_get_points_no_internet_body));
        noInternetDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.menu_item_settings), this);
        noInternetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        noInternetDialog.setOnDismissListener(this);

        return noInternetDialog;
      case 2:
        // Row titles follow Sku.getAll() order, so a row index maps straight back through
        // Sku.getAll().get(which).
        final CharSequence[] items = new CharSequence[Sku.getAll().size()];
        int index = 0;
        for (Sku i : Sku.getAll()) {
          items[index++] = i.getTitle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Matches the checked index 0 given to setSingleChoiceItems. At least one Sku is required,
        // since get(0) throws on an empty list.
        selectedItem = Sku.getAll().get(0);
        builder.setSingleChoiceItems(items, 0, this);
        builder.setNegativeButton(R.string.button_cancel, this);
        builder.setPositiveButton(R.string.buy_points, this);

        skuDialog = builder.create();
        skuDialog.setOnDismissListener(this);
        return skuDialog;
      case 3:
        accountDialog = DialogUtils.createDialog(this, R.string.google_account_needed_to_buy_points,
            R.string.title_c2dm_account_missing);
        accountDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        accountDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_show_me), this);
        accountDialog.setOnDismissListener(this);
        return accountDialog;
    }

    return super.onCreateDialog(id);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Dialogs are told apart by identity against the stored fields, and anything else goes to
    // TFActivity's onClick.
    if (dialog == skuDialog) {
      switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
          finish();
          break;
        case DialogInterface.BUTTON_POSITIVE:
          ScreenTracker.trackSku(selectedItem);
          AppLogger.getLogger().info("request purchase: " + selectedItem.getSkuId());
          // Only the returned flag is logged, and nothing else here reacts to it.
          boolean sent = billingService.requestPurchase(selectedItem.getSkuId(), "test");
          AppLogger.getLogger().info("request purchase result: " + sent);
          break;
        default:
          // List rows report which as their index, 0 and up, while the button constants are
          // negative, so row taps land here; for example, tapping the third row gives which 2.
          selectedItem = Sku.getAll().get(which);
          break;
      }
    } else if (dialog == accountDialog) {
      // finish runs before the switch, so the activity closes whichever button was pressed; the
      // positive button also opens sync settings.
      finish();
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          // show sync settings screen
          Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
          startActivityForResult(intent, 1028);
          break;
      }
    } else if (dialog == noInternetDialog) {
      switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
          finish();
          break;
        case DialogInterface.BUTTON_POSITIVE:
          // show wireless settings screen
          Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
          startActivityForResult(intent, 1028);
          break;
      }
    } else {
      super.onClick(dialog, which);
    }
  }

  /** Called when this activity's Dialog is dismissed. */
  @Override
  public void onDismiss(DialogInterface dialog) {
    // AlertDialog buttons dismiss their dialog, so a button press, back or cancel on any of these
    // dialogs ends here and closes the activity, including after a purchase request is sent.
    finish();
  }

  /**
   * A {@link PurchaseObserver} for the point shop that logs billing callbacks and closes the shop once a purchase
   * request has been answered.
   */
  public class BillingPurchaseObserver extends PurchaseObserver {
    /**
     * Constructor.
     * 
     * @param activity
     *          the current activity
     * @param handler
     *          the handler passed to the base observer
     */
    public BillingPurchaseObserver(Activity activity, Handler handler) {
      super(activity, handler);
    }

    @Override
    public void onBillingSupported(boolean supported) {
      AppLogger.getLogger().info("PurchaseObserver.onBillingSupported(" + supported + ")");
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
        BillingConstants.ResponseCode responseCode) {
      AppLogger.getLogger().info("PurchaseObserver.onRequestPurchaseResponse(" + request + ", " + responseCode + ")");
      // Finishes whatever the response code is, so the store closes after any answer;
      // GetPoints.this reaches the outer activity from the inner class.
      GetPoints.this.finish();
    }

  }

}
