package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the security library's checksum helper, through java.security.MessageDigest.
 */
public class Checksum {

    /**
     * The MD5 digest of data, followed by second where it isn't null.
     */
    public static byte[] MD5(byte[] data, byte[] second) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        if (second != null) {
            md5.update(second);
        }
        return md5.digest();
    }
}
