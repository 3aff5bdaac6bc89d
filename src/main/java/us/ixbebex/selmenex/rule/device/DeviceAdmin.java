package us.ixbebex.selmenex.rule.device;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that the screen-lock setting enables (policy: res/xml/device_admin.xml).
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
