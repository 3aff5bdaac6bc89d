/*
 * Gson model of a section's id, caption and visibility. The fields are primitive, so missing keys
 * give 0 and false rather than null.
 */
package us.ixbebex.util.journey.model.journey;

import com.google.gson.annotations.SerializedName;

public class Section {
  @SerializedName("id")
  private long mId;

  @SerializedName("caption")
  private String mCaption;

  @SerializedName("show")
  private boolean mShow;

  public long getId() {
    return mId;
  }

  public String getCaption() {
    return mCaption;
  }

  public boolean getShow() {
    return mShow;
  }

}
