/*
 * Stores each purchase in the list whose item type is not "subs", passing its order id, original
 * JSON, signature and state to insertPurchase, and returns null.
 */
package app.core;

import java.util.List;

final class SubscriptionUpdater implements BaseDatabase.Task<Void> {

    List<PurchaseInfo2> list;

    SubscriptionUpdater(List<PurchaseInfo2> list) {
        this.list = list;
    }

    @Override
    public Void execute() {
        return updateSubscriptions();
    }
    public Void updateSubscriptions(){
        for (final PurchaseInfo2 pi2 : this.list) {
            // equals is called on the literal, so a purchase with a null item type is stored
            // rather than throwing.
            if (!"subs".equals(pi2.getItemType())) {
                MessagingDatabase.getInstance().insertPurchase(pi2.getOrderId(), pi2.getOriginalJson(), pi2.getSignature(), pi2.getState());
            }
        }
        return null;
    }
}
