package app.core;

/**
 * Switch case numbers for the values of AttachmentAction.
 */
class PictureActionSwitchMap
{
    /**
     * Sized to the number of AttachmentAction constants. Slot 0 means no case, ATTACH_PICTURE maps to
     * 1 and REMOVE_PICTURE maps to 2.
     */
    static final int[] PICTURE_ACTION_CASES = new int[AttachmentAction.values().length];

    /**
     * A NoSuchFieldError on a constant leaves that slot at 0 instead of failing class
     * initialisation.
     */
    static
    {
        try
        {
            PICTURE_ACTION_CASES[AttachmentAction.ATTACH_PICTURE.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PICTURE_ACTION_CASES[AttachmentAction.REMOVE_PICTURE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
