/*
 * Task that writes a purchase-state flag for the named entry in MessagingDatabase and returns that
 * update's Boolean result.
 */
package app.core;

final class NamedFlagLoader implements Task<Boolean> {
    final String name;
    final byte flag;

    NamedFlagLoader(String name, byte flag) {
        this.name = name;
        this.flag = flag;
    }

    @Override
    public Boolean execute() {
        return loadFlagged();
    }

    public Boolean loadFlagged() {
        return MessagingDatabase.getInstance().updatePurchaseState(this.name, this.flag);
    }
}
