/*
 * Gson-mapped session record: a name, a date, the answered path items and extra meta key pairs,
 * each bound to its JSON key.
 */
package us.ixbebex.util.journey.model.answer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The answers of one run through a journey. Its date is set once: it keys the stored sessions.
 */
public class Session {

    @SerializedName("name")
    private String mName;

    @SerializedName("date")
    private Date mDate;

    /**
     * A new Session, or one parsed from JSON without "path_items", starts with an empty list;
     * getPathItems returns this same list, so callers add to it directly.
     */
    @SerializedName("path_items")
    private List<PathItem> mPathItems = new ArrayList<>();

    @SerializedName("additional_meta_keys")
    private Map<String, String> mAdditionalMetaKeys = new HashMap<>();

    public String getName() {
        return mName;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public List<PathItem> getPathItems() {
        return mPathItems;
    }

    public Map<String, String> getAdditionalMetaKeys() {
        return mAdditionalMetaKeys;
    }
}
