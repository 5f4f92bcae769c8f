/*
 * Returns fixed string constants for the app id and placement ids A to E; AppIdsFactory routes
 * both SLC and SLB here, so the two platforms get identical ids.
 */
package app.core;

/**
 * Vends SLC and SLB app ids
 * 
 */
public class SlcSlbAppIds implements AppIdProvider {
    @Override
    public String getAppId() {
        return "YOUR_SLC_SLB_APP_ID";
    }

    @Override
    public String getPlacementIdA() {
        return "YOUR_SLC_SLB_PLACEMENT_ID_A";
    }

    @Override
    public String getPlacementIdB() {
        return "YOUR_SLC_SLB_PLACEMENT_ID_B";
    }

    @Override
    public String getPlacementIdC() {
        return "YOUR_SLC_SLB_PLACEMENT_ID_C";
    }

    @Override
    public String getPlacementIdD() {
        return "YOUR_SLC_SLB_PLACEMENT_ID_D";
    }

    @Override
    public String getPlacementIdE() {
        return "YOUR_SLC_SLB_PLACEMENT_ID_E";
    }
}
