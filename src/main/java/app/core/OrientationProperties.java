package app.core;

/**
 * The MRAID orientation properties an ad creative set (message 2063): the orientation it forces
 * (-1 none, 0 landscape, 1 portrait, as the screen orientation constants), whether the device may
 * still rotate, whether the creative draws its own close button, its size and whether it is modal.
 */
public class OrientationProperties {
    private final int orientation;
    private final boolean allowOrientationChange;
    private final boolean useCustomClose;
    private final int width;
    private final int height;
    private final boolean modal;

    public OrientationProperties(int orientation, boolean allowOrientationChange, boolean useCustomClose,
                                 int width, int height, boolean modal) {
        this.orientation = orientation;
        this.allowOrientationChange = allowOrientationChange;
        this.useCustomClose = useCustomClose;
        this.width = width;
        this.height = height;
        this.modal = modal;
    }

    /**
     * The screen orientation the ad's screen takes: the forced one, or none while the device may
     * rotate.
     */
    public int getScreenOrientation() {
        return allowOrientationChange ? -1 : orientation;
    }

    public boolean isUseCustomClose() {
        return useCustomClose;
    }
}
