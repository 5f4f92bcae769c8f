package app.core;

/**
 * Used as the Product Interface for Subscriptions and Consumables
 */
public interface Product {
    String getSku();

    /**
     * True for subscriptions; ConsumableProduct always answers false.
     */
    boolean isSubscription();
}
