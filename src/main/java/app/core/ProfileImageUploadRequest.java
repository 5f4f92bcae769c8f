/*
 * Image upload to the profile image endpoint over HTTPS at auth level 4, with images capped at 500
 * by 500 pixels.
 */
package app.core;

public class ProfileImageUploadRequest extends ImageUploadRequest {

    public ProfileImageUploadRequest(String filePath) {
        super(2083, "/my/uploadProfileImage", filePath);
    }

    @Override
    protected long getMimeType() {
        // 1024 * 1024 * 8 = 8,388,608 is the value returned from getMimeType.
        return 1024L * 1024 * 8;
    }

    @Override
    protected int getMaxWidth() {
        return 500;
    }

    @Override
    protected int getMaxHeight() {
        return 500;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }
}
