package app.core;

/**
 * Why a network gave no ad for a request: no fill, a capping or connectivity refusal, or any other
 * failure.
 */
public enum AdErrorCode {
    GENERAL_ERROR,
    UNFILLED,
    CONNECTIVITY_CAPPING
}
