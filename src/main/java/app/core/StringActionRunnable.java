/*
 * When run, passes the stored string to BsmDao.markBrandRead.
 */
package app.core;

class StringActionRunnable implements Runnable
{
    final ContactAwareItem fragment;

    final String value;

    StringActionRunnable(ContactAwareItem n, String s)
    {
        fragment = n;
        value = s;
    }

    @Override
    public void run()
    {
        BsmDao.markBrandRead(value);
    }
}
