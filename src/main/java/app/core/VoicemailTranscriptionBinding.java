/*
 * The static map gives each of three view ids a slot from 1 to 3; the constructor has mapBindings
 * fill an array and casts each slot into its field, leaving slot 0 unread. The bind method checks
 * the root's tag before building, executeBindings only requests a rebind, and bindViews writes
 * nothing.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

/**
 * Binds voicemail_transcript_fragment_layout: the header (sender and time), the transcription
 * and the voicemail's duration, found by id.
 */
public class VoicemailTranscriptionBinding extends BaseViewBinding {
    private static final IncludeInfo includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(com.galvidex.ppa.R.id.voicemail_transcript_header, 1);
        viewIdMap.put(com.galvidex.ppa.R.id.voicemail_transcript_text, 2);
        viewIdMap.put(com.galvidex.ppa.R.id.voicemail_transcript_duration, 3);
    }

    // views
    public final TextView headerText;
    public final TextView transcriptionText;
    public final TextView durationText;

    public VoicemailTranscriptionBinding(BindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 4 is one past the highest slot, 3; adding a view needs a new slot in viewIdMap
        // and a larger count here.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        this.headerText = (TextView) bindings[1];
        this.transcriptionText = (TextView) bindings[2];
        this.durationText = (TextView) bindings[3];
        setRootTag(root);
        executeBindings();
    }

    @Override
    public void executeBindings() {
        requestRebind();
    }

    @Override
    public boolean updateRegistration() {
        return false;
    }

    @Override
    protected void bindViews() {
        // no bound expressions: the fragment sets the texts
    }

    public static VoicemailTranscriptionBinding bind(View view, BindingComponent bindingComponent) {
        // The tag must match exactly; any other tag, null included, throws before the constructor
        // casts views of another layout.
        if (!"layout/voicemail_transcript_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VoicemailTranscriptionBinding(bindingComponent, view);
    }
}
