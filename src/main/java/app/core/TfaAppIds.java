/*
 * Returns the TFA app id and placement ids A to E as fixed string constants; AppIdsFactory builds
 * this provider for the TFA platform only, while TFVA and PPA get their own.
 */
package app.core;

/**
 * Vends app IDs for the tfa flavor
 * 
 */
public class TfaAppIds implements AppIdProvider {
    @Override
    public String getAppId() {
        return "YOUR_TFA_APP_ID";
    }

    @Override
    public String getPlacementIdA() {
        return "YOUR_TFA_PLACEMENT_ID_A";
    }

    @Override
    public String getPlacementIdB() {
        return "YOUR_TFA_PLACEMENT_ID_B";
    }

    @Override
    public String getPlacementIdC() {
        return "YOUR_TFA_PLACEMENT_ID_C";
    }

    @Override
    public String getPlacementIdD() {
        return "YOUR_TFA_PLACEMENT_ID_D";
    }

    @Override
    public String getPlacementIdE() {
        return "YOUR_TFA_PLACEMENT_ID_E";
    }
}
