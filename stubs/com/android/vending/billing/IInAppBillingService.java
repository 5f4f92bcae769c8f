// Stand-in for the Play Store's in-app billing service (com.android.vending.billing.IInAppBillingService, bound by IabHelper): a store where nothing has been bought.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The calls IabHelper makes on the store. Every answer carries its result code under
 * "RESPONSE_CODE"; 0 is OK, 4 an item the store does not offer, 8 an item the user does not own.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The store as a local binder. It lists no products and holds no purchases; only addProduct and addPurchase,
     * called by a test, put a product listing or a purchase in it. Nothing else can buy: getBuyIntent answers that the item is not offered.
     */
    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** Owned purchases: type, product id, purchase JSON, signature, token. */
        private final ArrayList<String[]> owned = new ArrayList<String[]>();

        /** Listed products: type, product id, details JSON. */
        private final ArrayList<String[]> listed = new ArrayList<String[]>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The store behind the binder the service connection received; null when the binder is not a store.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For tests only: the user owns this purchase from now on, until it is consumed.
         */
        public synchronized void addPurchase(String type, String purchaseJson, String signature) throws JSONException {
            JSONObject purchase = new JSONObject(purchaseJson);
            owned.add(new String[]{type, purchase.getString("productId"), purchaseJson, signature,
                    purchase.getString("purchaseToken")});
        }

        /**
         * For tests only: the store lists this product (its details JSON: productId, title, price ...) from now on.
         */
        public synchronized void addProduct(String type, String detailsJson) throws JSONException {
            listed.add(new String[]{type, new JSONObject(detailsJson).getString("productId"), detailsJson});
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<String>();
            for (String[] product : listed) {
                if (product[0].equals(type) && asked != null && asked.contains(product[1])) {
                    details.add(product[2]);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 4);
            return result;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    skus.add(purchase[1]);
                    data.add(purchase[2]);
                    signatures.add(purchase[3]);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                if (it.next()[4].equals(purchaseToken)) {
                    it.remove();
                    return 0;
                }
            }
            return 8;
        }
    }
}
