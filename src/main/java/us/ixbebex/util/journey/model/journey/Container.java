/*
 * Gson model of one screen in a journey, with its id, section, name, include and back/next flags,
 * action, widget list and display condition. Apart from the condition, the fields are read-only
 * after parsing.
 */
package us.ixbebex.util.journey.model.journey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.ixbebex.util.widget.model.WidgetModel;
import us.ixbebex.util.widget.model.properties.Condition;

public class Container {

    @SerializedName("id")
    private String mId;

    @SerializedName("section")
    private Long mSectionId;

    @SerializedName("name")
    private String mName;

    /**
     * The three Boolean flags are boxed and their getters return them unchanged, so a key missing
     * from the JSON reaches callers as null and not false.
     */
    @SerializedName("include")
    private Boolean mInclude;

    @SerializedName("showBack")
    private Boolean mShowBack;

    @SerializedName("showNext")
    private Boolean mShowNext;

    @SerializedName("action")
    private String mAction;

    @SerializedName("widgets")
    private List<WidgetModel> mWidgets;

    @SerializedName("condition")
    private Condition mCondition;

    /**
     * ContainerStore indexes containers by this id.
     */
    public String getId() {
        return mId;
    }

    public Long getSectionId() {
        return mSectionId;
    }

    public String getName() {
        return mName;
    }

    public Boolean getInclude() {
        return mInclude;
    }

    public Boolean getShowBack() {
        return mShowBack;
    }

    public Boolean getShowNext() {
        return mShowNext;
    }

    public String getAction() {
        return mAction;
    }

    public List<WidgetModel> getWidgetModels() {
        return mWidgets;
    }

    public Condition getCondition() {
        return mCondition;
    }

    /**
     * The only setter, so the condition can be replaced after parsing while every other field
     * keeps its parsed value.
     */
    public void setCondition(Condition condition) {
        this.mCondition = condition;
    }
}
