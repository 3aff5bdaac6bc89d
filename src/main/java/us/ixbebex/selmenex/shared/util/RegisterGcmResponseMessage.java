package us.ixbebex.selmenex.shared.util;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a messaging token: status (1 = success), message and the SNS device ARN made for it.
 */
public class RegisterGcmResponseMessage extends FlipResponseMessage {

    @SerializedName("device_arn")
    private String mDeviceArn;

    public String getDeviceArn() {
        return mDeviceArn;
    }
}
