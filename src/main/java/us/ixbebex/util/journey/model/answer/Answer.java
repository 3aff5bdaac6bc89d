/*
 * Gson model pairing a meta key with one answer string, read from the JSON fields meta_key and
 * answer. Both fields stay null when the JSON omits them.
 */
package us.ixbebex.util.journey.model.answer;

import com.google.gson.annotations.SerializedName;

public class Answer {

    @SerializedName("meta_key")
    private String mMetaKey;

    @SerializedName("answer")
    private String mAnswer;

    /**
     * @return The metaKey
     */
    public String getMetaKey() {
        return mMetaKey;
    }

    /**
     * @param metaKey The mMetaKey
     */
    public void setMetaKey(String metaKey) {
        this.mMetaKey = metaKey;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }
}
