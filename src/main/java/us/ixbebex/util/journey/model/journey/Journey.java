/*
 * Gson model of one journey with its id, caption, version, undo type, navigation flags, sections,
 * containers and back-press location. Both navigation getters turn missing values into fixed
 * defaults.
 */
package us.ixbebex.util.journey.model.journey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Journey {

    /**
     * Primitive, so a missing id parses as 0; Base.getJourneysMap uses it as the key.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("caption")
    private String mCaption;

    @SerializedName("version")
    private String mVersion;

    /**
     * Kept as the raw string and not converted to JourneyUndoType here.
     */
    @SerializedName("undoType")
    private String mUndoType;

    @SerializedName("useNavigation")
    private Boolean mUseNavigation;

    @SerializedName("showNavigation")
    private Boolean mShowNavigation;

    @SerializedName("sections")
    private List<Section> mSections;

    @SerializedName("containers")
    private List<Container> mContainers;
    @SerializedName("backPressLocation")
    private String backPressLocation;

    public int getId() {
        return mId;
    }

    public String getCaption() {
        return mCaption;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getUndoType() {
        return mUndoType;
    }

    /**
     * A missing or null useNavigation reads as false.
     */
    public boolean getUseNavigation() {
        return mUseNavigation != null && mUseNavigation;
    }

    /**
     * A missing or null showNavigation reads as true, so navigation is shown unless the JSON sets
     * it false.
     */
    public boolean getShowNavigation() {
        return mShowNavigation == null || mShowNavigation;
    }

    public List<Section> getSections() {
        return mSections;
    }

    public List<Container> getContainers() {
        return mContainers;
    }

    public String getBackPressLocation() {
        return backPressLocation;
    }

    public void setBackPressLocation(String backPressLocation) {
        this.backPressLocation = backPressLocation;
    }
}
