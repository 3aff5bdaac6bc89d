/*
 * Stores every session as one JSON map in the default SharedPreferences under the key sessions,
 * keyed by the session date in milliseconds. Each save or remove reads the whole map, changes one
 * entry and writes it all back. A session's date must therefore be set and unchanged between save
 * and remove. getAllValues flattens one session's answers.
 */
package us.ixbebex.util.journey.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import us.ixbebex.util.journey.model.answer.PathItem;
import us.ixbebex.util.journey.model.answer.Session;

public class SessionUtil {

    public static Map<Long, Session> findAll(Context context) {
        // Null before anything is saved; Gson then returns null, which is replaced by an empty map
        // below.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.sessions.name(), null);
        // A TreeMap keeps sessions ordered by timestamp, oldest first.
        Type type = new TypeToken<TreeMap<Long, Session>>() {
        }.getType();
        Map<Long, Session> sessions = JourneyGsonUtil.getGson().fromJson(json, type);
        if (sessions == null) {
            sessions = new TreeMap<>();
        }
        return sessions;
    }

    public static void save(Session session, Context context) {
        Map<Long, Session> sessions = findAll(context);
        if (sessions == null) {
            sessions = new TreeMap<>();
        }
        // Sessions with the same millisecond share a key, so the later one replaces the earlier;
        // two sessions dated 1000 leave only one.
        sessions.put(session.getDate().getTime(), session);
        save(sessions, context);
    }

    private static void save(Map<Long, Session> sessions, Context context) {
        String json = JourneyGsonUtil.getGson().toJson(sessions);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
        // immediately following findAll sees the new map.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(Prefs.sessions.name(), json)
                .apply();
    }

    public static void remove(Session session, Context context) {
        Map<Long, Session> sessionsMap = findAll(context);
        // A session that is not stored leaves the map unchanged, and the map is still rewritten.
        sessionsMap.remove(session.getDate().getTime());
        save(sessionsMap, context);
    }

    public static Map<String, String> getAllValues(Session session, boolean includeAdditionalMetaKeys) {
        // Later putAll calls win. Path answers override the extra meta keys, and later items
        // override earlier ones; meta {a:1} then item {a:2} gives a=2.
        Map<String, String> allAnswers = new HashMap<>();

        if (includeAdditionalMetaKeys) {
            // HashMap.putAll throws on null, so this map must be non-null when requested.
            allAnswers.putAll(session.getAdditionalMetaKeys());
        }

        if (session.getPathItems() != null) {
            for (PathItem pathItem : session.getPathItems()) {
                if (pathItem.getAnswers() != null) {
                    allAnswers.putAll(pathItem.getAnswers());
                }
            }
        }

        return allAnswers;
    }

}
