package app.core;

/**
 * Holder of small helpers for account and purchase data.
 */
public final class Helpers {

    public static final class AccountJsonBuilder {

        /**
         * The amount of a store price as shown to the user ("$1.99", "1.234,50 €"); 0 when it holds no number.
         * The last separator counts as the decimal point unless three digits follow it.
         */
        public static double toUsd(String price) {
            String amount = price == null ? "" : price.replaceAll("[^0-9.,]", "");
            int separator = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
            if (separator >= 0 && amount.length() - separator - 1 != 3) {
                amount = amount.substring(0, separator).replaceAll("[.,]", "") + "." + amount.substring(separator + 1);
            } else {
                amount = amount.replaceAll("[.,]", "");
            }
            try {
                return Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                return 0.0d;
            }
        }
    }
}
