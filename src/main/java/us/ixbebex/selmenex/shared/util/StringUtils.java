package us.ixbebex.selmenex.shared.util;

import java.security.MessageDigest;
import java.util.UUID;

public class StringUtils {

    /** A new random id, e.g. for an incident's guid. */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /** The SHA-256 of the text's UTF-8 bytes, as lower-case hex. */
    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
