package app.core;

/**
 * An event parameter meant for the attribution tracker: its type ("callback", "partner" or
 * "revenue") says how the tracker passes it on; revenue also carries its currency.
 */
public class EventParameter {

    private final String type;
    private final Object value;
    private final String currency;

    public EventParameter(String type, Object value) {
        this(type, value, null);
    }

    public EventParameter(String type, Object value, String currency) {
        this.type = type;
        this.value = value;
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
