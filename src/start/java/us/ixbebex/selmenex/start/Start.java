/*
 * The start launcher: does the host's part for the app, in Robolectric. It starts the stand-in
 * servers, launches the manifest's launcher activity as Android would, runs the services and
 * activities the app starts, and plays the user at the system's prompts: the licence prompt is
 * accepted by clicking its button, the permission request is allowed. It prints what each screen
 * shows and saves screenshots under target/. Run: mvn -q -o test -Dtest=Start
 */
package us.ixbebex.selmenex.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.server.StreamServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The app as Robolectric built it from the manifest; its shadow queues the services and
     * activities the app starts.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The activity shown last; runHost replaces it each time the app starts an activity, and
     * permission results go to it.
     */
    private Activity screen;
    /**
     * Start ids for the services run here, counted up from 1 so each startCommand gets a new one.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        // The servers start before the launcher activity, so requests the app makes while starting
        // can be answered.
        AwsServer.start();
        AppServer appServer = AppServer.start(0);
        // the streaming server keeps its recordings in the bucket DownloadStreamIntentService reads
        StreamServer streamServer = StreamServer.start(0, System.getProperty(AwsServer.AWS_ENDPOINT_PROPERTY) + "/selmenex-quadrant2-us-videos");
        try {
            // The camera is added before launch, so camera and recording profile queries the app
            // makes on start find one.
            addBackCamera();
            // The launcher activity is found through the package manager and built by class name;
            // setup takes it through creation until it is visible.
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Lets the activity's posted work, the services it starts and any follow-on screens
            // run before the dialogs are checked.
            runHost();

            // A dialog holding the eula view is the licence prompt. After accepting it, the
            // permission request that follows is answered and its work is run.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.eula) != null) {
                    show("Licence prompt", dialog.getWindow().getDecorView(), "start-eula.png");
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    runHost();
                    allowPermissions();
                    runHost();
                }
            }

            // The final screen is reported after all prompts and is marked finished if the
            // activity closed itself.
            show(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""),
                    screen.getWindow().getDecorView(), "start-screen.png");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    show("Dialog", dialog.getWindow().getDecorView(), "start-dialog.png");
                }
            }
        } finally {
            // The servers are stopped even when a step throws.
            appServer.stop();
            streamServer.stop();
        }
    }

    /** The device: a back camera that records at low and high quality, as the app may ask (the tests' device too). */
    public static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The arguments are, in order: duration, quality, output format, video codec, video bit
        // rate, frame rate, width, height, audio codec, audio bit rate, sample rate and channels;
        // for example, the low profile is 176×144 at 15 frames per second, mono.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000, 15,
                176, 144, MediaRecorder.AudioEncoder.AAC, 64000, 8000, 1));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 3000000, 30,
                1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
    }

    /** The system's permission prompt: the user allows what the app asks for. */
    private void allowPermissions() {
        // Takes the latest request the activity made; with none, nothing is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permissions asked for and allowed: " + Arrays.toString(request.requestedPermissions));
            // Granting on the application shadow makes later permission checks pass, and the
            // callback below then tells the activity the result, as the system would.
            shadowOf(application).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Runs the main looper, the services the app starts, and shows the activities it starts. */
    private void runHost() throws Exception {
        ShadowApplication host = shadowOf(application);
        // Each round idles the main looper, then handles at most one started service and one
        // started activity; the cap of 20 rounds bounds an app that keeps starting more.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = host.getNextStartedService();
            Intent activity = host.getNextStartedActivity();
            // With both queues empty, it waits 200 ms and idles again, so work on background
            // threads can post to the main looper; it returns only if the queues are still empty
            // after that.
            if (service == null && activity == null) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                if (host.peekNextStartedService() == null && host.peekNextStartedActivity() == null) {
                    return;
                }
                continue;
            }
            if (service != null && service.getComponent() != null) {
                // The service is built and given startCommand here, because Robolectric only
                // records started services and does not run them.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, ++startId);
            }
            if (activity != null && activity.getComponent() != null) {
                Class<?> type = Class.forName(activity.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(type)) {
                    screen = Robolectric.buildActivity(type.asSubclass(Activity.class), activity).setup().get();
                }
            } else if (activity != null) {
                System.out.println("Opened outside the app: " + activity);
            }
        }
    }

    private void show(String title, View root, String fileName) throws Exception {
        System.out.println("== " + title);
        print(root);
        // A view that was never laid out has width 0. It is measured within at most 1080×1920 and
        // laid out at its measured size, so the drawing is not empty.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // At least 1×1, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }

    /** Prints the text of each shown view; a clickable one in brackets. */
    private void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText prints its hint followed by a blank, so input fields show up in
            // the output.
            CharSequence text = textView instanceof EditText && textView.length() == 0 ? textView.getHint() + ": ___" : textView.getText();
            if (text != null && text.length() > 0) {
                // Text inside a clickable parent also prints in brackets, as a button.
                boolean button = view.isClickable() || ((View) view.getParent()).isClickable();
                System.out.println(button ? "[" + text + "]" : text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
