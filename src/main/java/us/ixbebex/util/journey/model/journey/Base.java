/*
 * Gson root read from the JSON array surveys, giving the journeys as a list or as a lookup keyed
 * by integer id.
 */
package us.ixbebex.util.journey.model.journey;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Base {
    @SerializedName("surveys")
    private List<Journey> mJourneys;

    public List<Journey> getJourneys() {
        return mJourneys;
    }

    /**
     * Builds a fresh SparseArray on every call. A later journey with the same id replaces an
     * earlier one, and a null surveys list throws NullPointerException here.
     */
    public SparseArray<Journey> getJourneysMap() {
        SparseArray<Journey> journeySparseArray = new SparseArray<>();
        for (Journey journey : getJourneys()) {
            journeySparseArray.put(journey.getId(), journey);
        }
        return journeySparseArray;
    }
}
