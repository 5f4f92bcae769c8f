/*
 * Task that, when executed, reads the stored message state byte for its key from the
 * MessagingDatabase singleton.
 */
package app.core;

final class ByteLoader implements Task<Byte> {
    final long key;

    ByteLoader(long key) {
        this.key = key;
    }

    @Override
    public Byte execute() {
        return loadByte();
    }

    public Byte loadByte() {
        return MessagingDatabase.getInstance().getMessageState(this.key);
    }
}
