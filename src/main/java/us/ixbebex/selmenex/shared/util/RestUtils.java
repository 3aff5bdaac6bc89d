package us.ixbebex.selmenex.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import retrofit.client.Response;

/**
 * Reads the server's JSON answers out of raw retrofit responses.
 */
public class RestUtils {

    /** The answer's status and message; an unreadable or missing answer gives status 0, never null. */
    public static FlipResponseMessage getResponseStatus(Response response) {
        return read(response, FlipResponseMessage.class, new FlipResponseMessage());
    }

    /** The answer to a messaging token, with the device ARN; status 0 when unreadable, never null. */
    public static RegisterGcmResponseMessage getRegisterGcmResponse(Response response) {
        return read(response, RegisterGcmResponseMessage.class, new RegisterGcmResponseMessage());
    }

    /** The token stored for a reviewer once the server accepted the phone number and PIN (their SHA-256, hex). */
    public static String generateReviewerToken(String phoneNumber, String pinCode) {
        return StringUtils.sha256(phoneNumber + ":" + pinCode);
    }

    private static <T> T read(Response response, Class<T> type, T unreadable) {
        try {
            InputStream in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            T result = GsonUtil.getGson().fromJson(out.toString("UTF-8"), type);
            return result != null ? result : unreadable;
        } catch (Exception e) {
            return unreadable;
        }
    }
}
