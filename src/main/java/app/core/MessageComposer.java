package app.core;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.beans.ContactAddressAndName;

import java.util.ArrayList;

/**
 * The input row of a conversation: the text (with emoji), an attached picture, video or sticker,
 * and the panels to pick them (gallery, emoji, stickers) below it. Send hands the message to the
 * single or group sender; the host fragment hears the sent item through
 * MessageSender.SenderCallback.
 */
public class MessageComposer extends BaseFragment implements View.OnClickListener, TextWatcher,
        MessageSender.SenderCallback, AttachmentResponder, GalleryPreviewFragment.GalleryCallback,
        EmojiKeyboardFragment.EmojiKeyboardListener, StickerKeyboardFragment.StickerKeyboardListener,
        PhotoLoadTask.PhotoLoadCallback {

    /**
     * A panel of the composer that shows the attached media.
     */
    public interface ComposerListener {
        void onMessageAction(AttachmentAction action, AttachmentResponder responder, Object data);
    }

    private static final String ARG_ADDRESS = "contact_address_address";
    private static final String ARG_THREAD_ID = "thread_id";
    private static final String ARG_GROUP_ID = "contact_address_id";
    private static final String ARG_GROUP = "is_group";
    private static final String ARG_MEMBERS = "group_members_list";
    private static final String ARG_TEXT = "sms_body";
    private static final String ARG_ATTACHMENT = "attachment_path";
    private static final String ARG_STICKERS = "open_sticker_category_list";
    private static final String ARG_STICKER_TERM = "sticker_search_term";

    private static final String TAG_ATTACHED_PICTURE = "attached_picture";
    private static final String TAG_PANEL = "composer_panel";

    EditText messageInput;
    ImageView iconView;
    private ImageView sendButton;
    private View panelContainer;

    long conversationId;
    String address;
    boolean userEdited;
    private boolean isGroup;
    private long groupId;
    private ArrayList<ContactAddressAndName> members;
    private String pictureUri;
    private boolean galleryShown;

    /**
     * A composer for the conversation with the address (a group's phone number when isGroup; then
     * groupId is the stored group, or -1 for a group still to be created from members). With openStickers it opens
     * on the sticker keyboard, searching stickerSearchTerm when there is one.
     */
    public static MessageComposer newInstance(String address, long threadId, boolean isGroup, long groupId,
                                              ArrayList<ContactAddressAndName> members, String text, String attachmentPath,
                                              boolean openStickers, String stickerSearchTerm) {
        MessageComposer composer = new MessageComposer();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, address);
        args.putLong(ARG_THREAD_ID, threadId);
        args.putBoolean(ARG_GROUP, isGroup);
        args.putLong(ARG_GROUP_ID, groupId);
        args.putParcelableArrayList(ARG_MEMBERS, members);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_ATTACHMENT, attachmentPath);
        args.putBoolean(ARG_STICKERS, openStickers);
        args.putString(ARG_STICKER_TERM, stickerSearchTerm);
        composer.setArguments(args);
        return composer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_composer_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        address = args.getString(ARG_ADDRESS);
        conversationId = args.getLong(ARG_THREAD_ID, -1);
        isGroup = args.getBoolean(ARG_GROUP);
        groupId = args.getLong(ARG_GROUP_ID, -1);
        members = args.getParcelableArrayList(ARG_MEMBERS);

        messageInput = (EditText) view.findViewById(R.id.et_message);
        iconView = (ImageView) view.findViewById(R.id.iv_attach);
        sendButton = (ImageView) view.findViewById(R.id.iv_send);
        panelContainer = view.findViewById(R.id.composer_panel_container);
        iconView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        view.findViewById(R.id.iv_emoji).setOnClickListener(this);
        view.findViewById(R.id.iv_sticker).setOnClickListener(this);

        if (getChildFragmentManager().findFragmentByTag(TAG_ATTACHED_PICTURE) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.attached_picture_container, new AttachedPictureFragment(), TAG_ATTACHED_PICTURE)
                    .commitNow();
        }

        String text = args.getString(ARG_TEXT);
        if (!TextUtils.isEmpty(text)) {
            messageInput.setText(text);
            userEdited = true;
        } else {
            // The signature is put in unless the user types first.
            AppConfig.ContentValuesHelper.executeTask(new LoadSignatureTask(this), (Object[]) new Void[0]);
        }
        messageInput.addTextChangedListener(this);

        final String attachment = args.getString(ARG_ATTACHMENT);
        if (!TextUtils.isEmpty(attachment)) {
            // Posted: the attached-picture panel makes its view only after this one's.
            view.post(new Runnable() {
                @Override
                public void run() {
                    attachPicture(attachment);
                }
            });
        }
        updateSendButton();
        if (savedInstanceState == null && args.getBoolean(ARG_STICKERS)) {
            showPanel(StickerKeyboardFragment.newInstance(args.getString(ARG_STICKER_TERM)));
        }
        messageInput.post(new ComposerFocusTask(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The draft of a stored conversation is kept without the signature.
        if (conversationId > 0) {
            AppConfig.ContentValuesHelper.executeTask(new SaveSignatureTask(this), (Object[]) new Void[0]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_send) {
            send();
        } else if (id == R.id.iv_attach) {
            if (galleryShown) {
                closePanel();
            } else {
                showPanel(new GalleryPreviewFragment());
                animateIcon(new ComposerAttachIconAnimator(this));
                galleryShown = true;
            }
        } else if (id == R.id.iv_emoji) {
            showPanel(new EmojiKeyboardFragment());
        } else if (id == R.id.iv_sticker) {
            showPanel(StickerKeyboardFragment.newInstance(null));
        }
    }

    private void animateIcon(ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(listener);
        animator.start();
    }

    private void showPanel(Fragment panel) {
        AppConfig.ViewHelpers.hideKeyboard(getActivity(), messageInput);
        panelContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.composer_panel_container, panel, TAG_PANEL)
                .addToBackStack(TAG_PANEL)
                .commit();
    }

    private void closePanel() {
        FragmentManager manager = getChildFragmentManager();
        manager.popBackStack(TAG_PANEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        panelContainer.setVisibility(View.GONE);
        if (galleryShown) {
            galleryShown = false;
            animateIcon(new ComposerSendIconAnimator(this));
        }
    }

    /**
     * Closes an open panel; false when none was open.
     */
    public boolean handleBackPressed() {
        if (panelContainer != null && panelContainer.getVisibility() == View.VISIBLE) {
            closePanel();
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard and the panels.
     */
    public void dismissInput() {
        if (messageInput != null) {
            AppConfig.ViewHelpers.hideKeyboard(getActivity(), messageInput);
            messageInput.clearFocus();
        }
        handleBackPressed();
    }

    /**
     * The typed text, for the draft kept when the conversation changes.
     */
    public String getDraftText() {
        return messageInput != null ? messageInput.getText().toString() : null;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    void requestInputFocus() {
        if (messageInput != null && isAdded()) {
            messageInput.requestFocus();
        }
    }

    /**
     * The senders read the attachment as a file: a file: uri is taken as its path, a content: uri (media shared from
     * another app) or a sticker's http(s) url is first copied to a file in the cache.
     */
    private void attachPicture(String uri) {
        Uri parsed = Uri.parse(uri);
        if (parsed.getScheme() != null && !"file".equals(parsed.getScheme())) {
            AppConfig.ContentValuesHelper.execute(new PhotoLoadTask(getActivity(), this, parsed), new Void[0]);
            return;
        }
        uri = parsed.getScheme() != null ? parsed.getPath() : uri;
        pictureUri = uri;
        Fragment panel = getChildFragmentManager().findFragmentByTag(TAG_ATTACHED_PICTURE);
        if (panel instanceof ComposerListener) {
            ((ComposerListener) panel).onMessageAction(AttachmentAction.ATTACH_PICTURE, this, uri);
        }
        updateSendButton();
    }

    private void send() {
        String text = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(pictureUri)) {
            return;
        }
        MessageSender sender = MessageSenderFactory.createSender(
                isGroup ? MessageSenderFactory.SenderType.GROUP : MessageSenderFactory.SenderType.NORMAL, getActivity());
        if (!isGroup) {
            sender.setRecipients(address);
        } else if (groupId > 0) {
            sender.setRecipients(new Pair<>(address, groupId));
        } else {
            sender.setRecipients(members);
        }
        // The senders read "timestamp" as the thread to put the item in (and clear the draft of) and
        // "conversationId" as the time the item must follow, so they go in in that order.
        sender.setContent(text, pictureUri, conversationId, System.currentTimeMillis());
        sender.setCallback(this);
        sender.startSending();
    }

    private void updateSendButton() {
        boolean hasContent = messageInput.getText().toString().trim().length() > 0 || !TextUtils.isEmpty(pictureUri);
        sendButton.setEnabled(hasContent);
        sendButton.setAlpha(hasContent ? 1f : 0.5f);
    }

    // TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        userEdited = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    // MessageSender.SenderCallback: the host fragment hears about the sent item too.

    @Override
    public void onFinish() {
        messageInput.setText("");
        if (!TextUtils.isEmpty(pictureUri)) {
            Fragment panel = getChildFragmentManager().findFragmentByTag(TAG_ATTACHED_PICTURE);
            if (panel instanceof ComposerListener) {
                ((ComposerListener) panel).onMessageAction(AttachmentAction.REMOVE_PICTURE, this, null);
            }
        }
        if (getParentFragment() instanceof MessageSender.SenderCallback) {
            ((MessageSender.SenderCallback) getParentFragment()).onFinish();
        }
    }

    @Override
    public void onLoading(boolean visible) {
        sendButton.setEnabled(!visible);
        if (getParentFragment() instanceof MessageSender.SenderCallback) {
            ((MessageSender.SenderCallback) getParentFragment()).onLoading(visible);
        }
    }

    @Override
    public void onPublish(ConversationItem message) {
        // A group created by this send is the one the next texts go to.
        if (isGroup && groupId <= 0) {
            address = message.getAddress();
            groupId = message.getGroupLocalId();
        }
        if (getParentFragment() instanceof MessageSender.SenderCallback) {
            ((MessageSender.SenderCallback) getParentFragment()).onPublish(message);
        }
    }

    @Override
    public void onStateChange(int newState) {
        if (getParentFragment() instanceof MessageSender.SenderCallback) {
            ((MessageSender.SenderCallback) getParentFragment()).onStateChange(newState);
        }
    }

    // AttachmentResponder

    @Override
    public void send(AttachmentAction action, Object data) {
        if (action == AttachmentAction.PICTURE_REMOVED) {
            pictureUri = null;
            updateSendButton();
        }
    }

    // GalleryPreviewFragment.GalleryCallback

    @Override
    public void onMediaSelected(String uri) {
        attachPicture(uri);
    }

    @Override
    public void onSameItemClicked() {
        closePanel();
    }

    @Override
    public void onViewDestroyed() {
        if (galleryShown) {
            galleryShown = false;
            animateIcon(new ComposerSendIconAnimator(this));
        }
    }

    // EmojiKeyboardFragment.EmojiKeyboardListener

    @Override
    public void onBackspaceClick(View view) {
        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        int start = Math.max(messageInput.getSelectionStart(), 0);
        int end = Math.max(messageInput.getSelectionEnd(), 0);
        messageInput.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji());
    }

    @Override
    public void onDestroyKeyboard() {
    }

    // PhotoLoadTask.PhotoLoadCallback: the copied attachment; one that can't be read is not attached, and the user is told.

    @Override
    public void onPhotoLoaded(String path) {
        if (!isAdded()) {
            return; // closed meanwhile: the composer shown now was handed the same attachment
        }
        attachPicture(path);
    }

    @Override
    public void onPhotoLoadFailed() {
        if (!isAdded()) {
            return; // closed meanwhile: the composer shown now was handed the same attachment and tells
        }
        // A new message hands its attachment on to the conversation of the recipients picked: not once it failed.
        Fragment newMessage = getActivity().getSupportFragmentManager().findFragmentById(R.id.new_message_fragment);
        if (newMessage != null) {
            newMessage.getArguments().remove(ARG_ATTACHMENT);
        }
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                DialogHelper.newTitledDialog(getActivity(), R.string.picture_not_found, -1), null);
    }

    // StickerKeyboardFragment.StickerKeyboardListener: a picked sticker is attached by its url.

    @Override
    public void onSearchSubmitted(String stickerUrl) {
        if (!TextUtils.isEmpty(stickerUrl)) {
            attachPicture(stickerUrl);
            closePanel();
        }
    }

    @Override
    public void onCloseRequested() {
        closePanel();
    }

    @Override
    public void onKeyboardDismissed() {
    }

}
