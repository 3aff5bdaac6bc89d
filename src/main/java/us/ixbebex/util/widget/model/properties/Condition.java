package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

/**
 * A container's condition: its type names the condition handler that decides it.
 */
public class Condition {
    @SerializedName("type")
    private String mType;

    public String getType() {
        return mType;
    }
}
