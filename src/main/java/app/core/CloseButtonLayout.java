/*
 * Holds an ad view's size, screen position, off-screen flag and close-button placement, and keeps
 * the close button's top-left offset inside that view up to date. The constructor and the width,
 * height and screen setters recompute the offset. Only width, height and the chosen position feed
 * into it, and the button is treated as a square of side CLOSE_BUTTON_SIZE.
 */
package app.core;

import java.io.Serializable;

public class CloseButtonLayout implements Serializable {

    /**
     * Fixed so that stored serialized instances can still be read; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8699446405977646777L;

    /**
     * Side length of the square button, in the same units as width and height.
     */
    public static final int CLOSE_BUTTON_SIZE = 50;

    /**
     * The numbers are the codes parseValue accepts; they follow the declaration order here.
     */
    public enum ClosePosition {
        TOP_RIGHT(0),
        TOP_LEFT(1),
        CENTER(2),
        BOTTOM_LEFT(3),
        BOTTOM_RIGHT(4),
        TOP_CENTER(5),
        BOTTOM_CENTER(6);


        private int value;

        ClosePosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown code such as 7 returns null after the check.
         */
        public static ClosePosition parseValue(int position) {
            for (ClosePosition closePosition : ClosePosition.values()) {
                if (closePosition.getValue() == position) {
                    return closePosition;
                }
            }
            Preconditions2.check(BuildFlags.DEBUG, "Invalid position: " + position);
            return null;
        }
    }

    private ClosePosition customClosePosition;
    private int width;
    private int height;
    private boolean allowOffScreen;
    private int screenX;
    private int screenY;
    private int id;

    /**
     * Offsets measured from the layout's top-left corner to the button's top-left corner.
     */
    private int offsetCloseX;
    private int offsetCloseY;

    public CloseButtonLayout(int id, int width, int height, ClosePosition customClosePosition, boolean allowOffScreen, int screenX, int screenY) {
        super();
        this.width = width;
        this.height = height;
        this.customClosePosition = customClosePosition;
        this.allowOffScreen = allowOffScreen;
        this.screenX = screenX;
        this.screenY = screenY;
        this.id = id;

        calculateClosePosigiton();
    }

    private void calculateClosePosigiton() {

        // For width 320 and height 480: TOP_RIGHT gives x 270, y 0; CENTER gives 135, 215;
        // BOTTOM_CENTER gives 135, 430. Integer division rounds down, so width 321 also centres at
        // 135. A width below 50 gives a negative x offset for the right and centre positions.
        switch (customClosePosition) {

            case TOP_RIGHT:
                offsetCloseX = width - CLOSE_BUTTON_SIZE;
                offsetCloseY = 0;
                break;
            case TOP_LEFT:
                offsetCloseX = 0;
                offsetCloseY = 0;
                break;
            case CENTER:
                offsetCloseX = (width - CLOSE_BUTTON_SIZE) / 2;
                offsetCloseY = (height - CLOSE_BUTTON_SIZE) / 2;
                break;
            case BOTTOM_LEFT:
                offsetCloseX = 0;
                offsetCloseY = height - CLOSE_BUTTON_SIZE;
                break;
            case BOTTOM_RIGHT:
                offsetCloseX = width - CLOSE_BUTTON_SIZE;
                offsetCloseY = height - CLOSE_BUTTON_SIZE;
                break;
            case TOP_CENTER:
                offsetCloseX = (width - CLOSE_BUTTON_SIZE) / 2;
                offsetCloseY = 0;
                break;
            case BOTTOM_CENTER:
                offsetCloseX = (width - CLOSE_BUTTON_SIZE) / 2;
                offsetCloseY = height - CLOSE_BUTTON_SIZE;
                break;
        }

    }

    public int getWidth() {
        return width;
    }

    /**
     * Each size change recomputes the offset straight away, so the offsets always match the
     * current size.
     */
    public void setWidth(int width) {
        this.width = width;
        calculateClosePosigiton();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        calculateClosePosigiton();
    }

    /**
     * There is no setter for the position, so it stays as given to the constructor.
     */
    public ClosePosition getCustomClosePosition() {
        return customClosePosition;
    }

    public boolean isAllowOffScreen() {
        return allowOffScreen;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getId() {
        return id;
    }

    public int getOffsetCloseX() {
        return offsetCloseX;
    }

    public int getOffsetCloseY() {
        return offsetCloseY;
    }

    public void setScreenX(int screenX) {
        this.screenX = screenX;
        calculateClosePosigiton();
    }

    public void setScreenY(int screenY) {
        this.screenY = screenY;
        calculateClosePosigiton();
    }
}
