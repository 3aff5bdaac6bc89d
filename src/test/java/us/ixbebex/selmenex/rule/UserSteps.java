package us.ixbebex.selmenex.rule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.ixbebex.selmenex.shared.custom.CustomSettings;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the device and the user: launch the app, answer the licence and permission prompts. */
public final class UserSteps {

    static Bystander launch(Intent intent) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000, 15,
                176, 144, MediaRecorder.AudioEncoder.AAC, 64000, 8000, 1));
        Bystander bystander = Robolectric.buildActivity(Bystander.class, intent).setup().get();
        idle();
        return bystander;
    }

    /** Launches, accepts the licence with its button and allows the permissions asked for. */
    public static Bystander launchAccepted() {
        Bystander bystander = launch(null);
        if (licence() != null) {
            licence().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(bystander).getLastRequestedPermission();
        if (request == null) {
            return bystander;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        bystander.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return bystander;
    }

    static AlertDialog licence() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.eula) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The last shown dialog with this title. */
    static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The build's app id is read once at start; a flavour's test sets the one it needs. */
    static void setAppId(String appId) throws Exception {
        Field field = CustomSettings.class.getDeclaredField("app_id");
        field.setAccessible(true);
        field.set(null, appId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
