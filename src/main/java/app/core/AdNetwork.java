/*
 * Lists the ad networks as enum constants, each with a type string; in every constant here the
 * type spelling matches the constant name. isVast groups the networks by the prefix of their
 * constant names.
 */
package app.core;

/**
 * The ad networks a placement can be filled from. The type is the name the ad server uses for
 * the network in its responses and network sets.
 */
public enum AdNetwork {
    AdColony("AdColony"),
    Aerserv("Aerserv"),
    AiMatch("AiMatch"),
    Att("Att"),
    Facebook("Facebook"),
    FacebookSdkVideo("FacebookSdkVideo"),
    Flurry("Flurry"),
    FlurryApi("FlurryApi"),
    FlurryApi2("FlurryApi2"),
    FlurrySdkVideo("FlurrySdkVideo"),
    GoogleAdExchange("GoogleAdExchange"),
    GoogleSdkNative("GoogleSdkNative"),
    HyprMX("HyprMX"),
    InMobiAction("InMobiAction"),
    InMobiStory("InMobiStory"),
    Inline("Inline"),
    Inneractive("Inneractive"),
    InneractiveNative("InneractiveNative"),
    JiWire("JiWire"),
    Melsadex("Melsadex"),
    Millennial("Millennial"),
    MillennialPerformance("MillennialPerformance"),
    MillennialSdkNative("MillennialSdkNative"),
    MillennialSdkStatic("MillennialSdkStatic"),
    Nexage("Nexage"),
    NexagePerformance("NexagePerformance"),
    OpenX("OpenX"),
    OpenXAction("OpenXAction"),
    OpenXStory("OpenXStory"),
    Outbrain("Outbrain"),
    PeanutLabsOferwall("PeanutLabsOferwall"),
    Pinger("Pinger"),
    Rubicon("Rubicon"),
    Smaato("Smaato"),
    SmaatoPremium("SmaatoPremium"),
    TapJoy("TapJoy"),
    TapJoyOfferwall("TapJoyOfferwall"),
    TripleLift("TripleLift"),
    /**
     * The seven constants from VASTAerserv to VASTvDopia are the only ones whose names carry the
     * VAST prefix, so they are the only ones isVast accepts.
     */
    VASTAerserv("VASTAerserv"),
    VASTAiMatch("VASTAiMatch"),
    VASTInMobi("VASTInMobi"),
    VASTInneractive("VASTInneractive"),
    VASTNexage("VASTNexage"),
    VASTXad("VASTXad"),
    VASTvDopia("VASTvDopia"),
    Verve("Verve"),
    XAd("XAd");

    /**
     * Kept apart from name(), so a constant can carry a server name that differs from its own
     * name.
     */
    private final String type;

    AdNetwork(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Whether the network serves VAST video ads.
     */
    public boolean isVast() {
        // Tests the constant name, not type, and the test is case-sensitive. FacebookSdkVideo and
        // FlurrySdkVideo return false because their names lack the prefix. Renaming a constant
        // changes its answer even if its type string stays the same.
        return name().startsWith("VAST");
    }
}
