package us.ixbebex.selmenex.shared.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps as text that sorts like time (yyyyMMddHHmmss), as SimpleDB compares them.
 */
public class TimeUtils {

    /** How long a listener's stored position counts as current. */
    public static final long LISTEN_FRESHNESS_MILLIS = 24 * 60 * 60 * 1000L;

    private static final String FORMAT = "yyyyMMddHHmmss";

    /**
     * @param listenCutOff true gives the oldest stamp a current listener may have, false gives now
     */
    public static String getGmtCurrentTimeStamp(boolean listenCutOff) {
        long time = System.currentTimeMillis() - (listenCutOff ? LISTEN_FRESHNESS_MILLIS : 0);
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    public static String getLocalCurrentTimeStamp() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }
}
