/*
 * Base class for tone requests that chooses the path from the tone type: 1 selects the ringtone
 * default path and 2 selects the text-tone one.
 */
package app.core;

public abstract class ToneRequest extends RestApiRequest {
    // 1 is the ringtone, 2 the text tone
    protected int toneType;

    public ToneRequest(int serverId, int toneType) {
        super(serverId, null);
        this.toneType = toneType;

        // Any other type matches neither case, so path is not assigned here.
        switch (toneType) {
            case 1:
            path = "/ringtones/default";
            break;

            case 2:
            path = "/texttones/default";
            break;
        }
    }

    /**
     * Every type other than 1 maps to textTone, including types the switch ignored.
     */
    protected String getToneKey() {
        return toneType == 1 ? "ringTone" : "textTone";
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
