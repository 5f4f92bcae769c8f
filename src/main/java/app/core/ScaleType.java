package app.core;

/** How the video view fits its video into its bounds. */
public enum ScaleType {
    FIT_CENTER
}
