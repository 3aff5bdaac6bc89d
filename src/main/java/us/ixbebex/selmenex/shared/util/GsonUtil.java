package us.ixbebex.selmenex.shared.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson that writes and reads the app's REST objects (RestIncident with its Date). */
public class GsonUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        }
        return gson;
    }
}
