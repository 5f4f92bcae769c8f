/*
 * Returns the database's count of conversation addresses as an Integer, with no cursor to manage.
 */
package app.core;

final class ThreadCountTask implements BaseDatabase.Task<Integer> {

    @Override
    public Integer execute() {
        return  MessagingDatabase.getInstance().countConversationAddresses();
    }
}
