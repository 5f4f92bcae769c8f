/*
 * Database task that records an error message and code on one conversation item and returns the
 * database's Boolean result.
 */
package app.core;

/**
 * Stores the error message and code of a conversation item.
 */
final class UpdateErrorCodeTask implements Task<Boolean> {
    final long conversationItemId;
    final String errorMessage;
    final int errorCode;

    UpdateErrorCodeTask(long conversationItemId, String errorMessage, int errorCode) {
        this.conversationItemId = conversationItemId;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    @Override
    public Boolean execute() {
        // The Boolean passes through unchanged from updateConversationItemError.
        return MessagingDatabase.getInstance().updateConversationItemError(conversationItemId, errorMessage, errorCode);
    }
}
