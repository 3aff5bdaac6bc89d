package us.ixbebex.util.journey.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * The Gson of journeys and sessions. Dates are kept as milliseconds, so a stored session's date
 * reads back equal to the one that keys it.
 */
public class JourneyGsonUtil {
    private static Gson _gson;

    public static Gson getGson() {
        if (_gson == null) {
            _gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    if (date == null) {
                        out.nullValue();
                    } else {
                        out.value(date.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            }).create();
        }
        return _gson;
    }
}
