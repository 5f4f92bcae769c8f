package app.core;

import java.math.BigDecimal;

/**
 * An analytics event for the revenue of the ads shown: which network served them, how many
 * impressions, and their estimated value in the given currency.
 */
public class AdRevenueEvent extends AnalyticsEvent {

    public AdRevenueEvent(String name, String network, String currency, int quantity, BigDecimal revenue) {
        super(name);
        addParam("network", network);
        addParam("currency", currency);
        addParam("quantity", quantity);
        addParam("revenue", revenue);
    }
}
