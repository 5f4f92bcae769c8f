package app.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes, with the digest DigesterBase shares.
 */
@Keep
public class Md5Digester extends DigesterBase {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    byte[] computeHash(String str) {
        synchronized (lock) {
            MessageDigest digest = getDigest();
            if (digest == null) {
                return new byte[0];
            }
            digest.reset();
            return digest.digest(str.getBytes(UTF_8));
        }
    }
}
