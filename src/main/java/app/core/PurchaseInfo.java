/*
 * Holds a purchase's state, token and signature; state and token have setters, while signature has
 * only a getter.
 */
package app.core;

public class PurchaseInfo {
    private int state;
    private String token;
    private String signature;

    public void setState(int state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
