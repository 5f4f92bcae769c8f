package app.core;

/**
 * Receives the answers of an attachment panel.
 */
public interface AttachmentResponder {

    void send(AttachmentAction action, Object data);
}
