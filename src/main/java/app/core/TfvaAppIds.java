/*
 * Returns fixed TFVA app and placement id strings; NetworkSetFactory and SelectorFactory group
 * TFVA with PPA and TFA, but AppIdsFactory gives it this separate id provider.
 */
package app.core;

/**
 * Vends app IDs for the tfva flavor
 * 
 */
public class TfvaAppIds implements AppIdProvider {

    @Override
    public String getAppId() {
        return "YOUR_TFVA_APP_ID";
    }

    @Override
    public String getPlacementIdA() {
        return "YOUR_TFVA_PLACEMENT_ID_A";
    }

    @Override
    public String getPlacementIdB() {
        return "YOUR_TFVA_PLACEMENT_ID_B";
    }

    @Override
    public String getPlacementIdC() {
        return "YOUR_TFVA_PLACEMENT_ID_C";
    }

    @Override
    public String getPlacementIdD() {
        return "YOUR_TFVA_PLACEMENT_ID_D";
    }

    @Override
    public String getPlacementIdE() {
        return "YOUR_TFVA_PLACEMENT_ID_E";
    }
}
