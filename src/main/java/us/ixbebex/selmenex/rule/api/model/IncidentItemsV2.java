package us.ixbebex.selmenex.rule.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of reports not yet sent, kept on the device as JSON in private shared preferences.
 * Each add and delete saves the whole queue; callers hold PostIncidentTaskService's lock around
 * load-modify-save.
 */
public class IncidentItemsV2 {
    private static final String PREFS = "IncidentItemsV2";
    private static final String KEY = "items";

    private List<IncidentItemV2> incidentItems = new ArrayList<>();

    public static IncidentItemsV2 load(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        IncidentItemsV2 items = json == null ? null : new Gson().fromJson(json, IncidentItemsV2.class);
        return items == null ? new IncidentItemsV2() : items;
    }

    public List<IncidentItemV2> getIncidentItems() {
        return incidentItems;
    }

    public void add(IncidentItemV2 incidentItem, Context context) {
        incidentItems.add(incidentItem);
        save(context);
    }

    /** Removes the stored items whose guid is one of the given items'. */
    public void delete(List<IncidentItemV2> items, Context context) {
        List<String> guids = new ArrayList<>();
        for (IncidentItemV2 item : items) {
            guids.add(item.getGuid());
        }
        List<IncidentItemV2> kept = new ArrayList<>();
        for (IncidentItemV2 item : incidentItems) {
            if (!guids.contains(item.getGuid())) {
                kept.add(item);
            }
        }
        incidentItems = kept;
        save(context);
    }

    private void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, new Gson().toJson(this)).commit();
    }
}
