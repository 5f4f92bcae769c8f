package app.core;

/**
 * One OAuth header parameter: a name and its value.
 */
public class OAuthHeader {
    private final String name;
    private final String value;

    public OAuthHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
