package app.core;

/**
 * What an ad check or load hands back when it starts: the ad as it will be shown.
 */
public interface DisplayableAd {
}
