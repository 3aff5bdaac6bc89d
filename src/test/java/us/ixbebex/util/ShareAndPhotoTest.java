/*
 * Drives ShareUtil and PhotoUtil through their static calls on a plain Robolectric Activity and
 * reads the outcomes from the activity's shadow. The share test registers four ACTION_SEND text
 * handlers and checks how the chooser splits the prioritized apps from the rest. The photo test
 * walks the picker dialog, the permission result and the activity result in the order an app would
 * call them. The bitmap test writes a JPEG tagged as rotated 90 degrees and expects the loaded
 * bitmap's width and height swapped. The same codes go to every PhotoUtil call, so they must agree
 * across the steps.
 */
package us.ixbebex.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The share dialog and the photo picker run from their public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareAndPhotoTest {
    private Activity mActivity;
    private ShadowActivity mShadow;
    /**
     * Collects every uri PhotoUtil hands to onResult, in order, for the photo test's final
     * assertion.
     */
    private final List<Uri> mResults = new ArrayList<>();
    private final PhotoUtil.PhotoResult mPhotoResult = new PhotoUtil.PhotoResult() {
        @Override public void onResult(Uri uri) { mResults.add(uri); }
    };

    @Before
    public void setUp() {
        // A bare Activity under the plain Application set in @Config, so no app-specific
        // application class is created.
        mActivity = Robolectric.setupActivity(Activity.class);
        mShadow = shadowOf(mActivity);
    }

    @Test
    public void shareDialogPutsPrioritizedAppsFirst() {
        for (String app : new String[]{"com.other.app", "com.twitter.android", "com.google.android.gm", "com.android.mms"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app;
            // The label is the package name, so each handler has a readable label.
            info.nonLocalizedLabel = app;
            // Each handler is registered for the same text/plain ACTION_SEND intent, which is the
            // query the dialog's results reflect.
            shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }

        // The last argument is passed as given. The outcome below shows the twitter handler
        // getting the plain text, mail getting the subject and the HTML body, and SMS getting the
        // text under sms_body.
        ShareUtil.showDialog("Look", "Subject", "<b>Body</b>", mActivity, "twitter");
        Intent chooser = mShadow.getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The base intent goes to the one unprioritized app, so that app is offered as the
        // chooser's own target.
        assertEquals("com.other.app", base.getPackage());
        assertEquals("Look", base.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Three initial intents, one for each prioritized app, in the order twitter, mail, SMS.
        assertEquals(3, initial.length);
        assertEquals("com.twitter.android", ((Intent) initial[0]).getComponent().getPackageName());
        assertEquals("Look", ((Intent) initial[0]).getStringExtra(Intent.EXTRA_TEXT));
        // The mail body is a CharSequence parsed from HTML, so <b>Body</b> reads back as Body once
        // toString drops the styling.
        assertEquals("Body", ((Intent) initial[1]).getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("Subject", ((Intent) initial[1]).getStringExtra(Intent.EXTRA_SUBJECT));
        // The SMS intent carries the default text under sms_body rather than EXTRA_TEXT.
        assertEquals("Look", ((Intent) initial[2]).getStringExtra("sms_body"));

        // with no default text only the prioritized apps are offered, the first as the chooser's own
        ShareUtil.showDialog(null, "Subject", null, mActivity, "twitter");
        chooser = mShadow.getNextStartedActivity();
        assertEquals("com.twitter.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        // The array is present but empty rather than null, so its length can be read.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void photoFromGalleryOrCameraAsksPermissionFirst() {
        // The same uri serves later as the capture output and as the expected result of a camera
        // pick.
        Uri cameraUri = PhotoUtil.generateTemporaryUri(mActivity);
        // Passed unchanged through the later calls: 1, 2 and 4 are checked below as the
        // permission, gallery and camera request codes, and 3 is passed along unchecked.
        PhotoUtil.getPhoto(mActivity, null, 1, 2, 3, 4, cameraUri);
        // Item 0 is the gallery, and without the storage permission it leads to a permission
        // request with code 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, mShadow.getLastRequestedPermission().requestCode);
        // Drains whatever was started for result, so that later reads see only what the later
        // calls start.
        mShadow.getNextStartedActivityForResult();

        final boolean[] denied = {false};
        Runnable onDenied = new Runnable() { @Override public void run() { denied[0] = true; } };
        String[] gallery = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denied result for request code 1 makes PhotoUtil run onDenied instead of opening the
        // gallery.
        PhotoUtil.onRequestPermissionsResult(mActivity, null, 1, 2, 3, 4, cameraUri, 1, gallery, new int[]{PackageManager.PERMISSION_DENIED}, onDenied);
        assertEquals(true, denied[0]);

        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With both permissions now granted, the same result opens the gallery picker.
        PhotoUtil.onRequestPermissionsResult(mActivity, null, 1, 2, 3, 4, cameraUri, 1, gallery, new int[]{PackageManager.PERMISSION_GRANTED}, onDenied);
        ShadowActivity.IntentForResult picked = mShadow.getNextStartedActivityForResult();
        assertEquals(2, picked.requestCode);
        assertEquals("image/*", ((Intent) picked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Reports a camera, so that the camera option leads to a capture intent.
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // below R the platform turns a file output into a MediaStore uri, and Robolectric hosts no MediaStore
        mActivity.getApplicationInfo().targetSdkVersion = 30;
        PhotoUtil.getPhoto(mActivity, null, 1, 2, 3, 4, cameraUri);
        // Item 1 is the camera; the permissions were granted above, so it starts the capture
        // directly with request code 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult captured = mShadow.getNextStartedActivityForResult();
        assertEquals(4, captured.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captured.intent.getAction());
        // The capture writes to the generated uri, which the camera result later hands back.
        assertEquals(cameraUri, captured.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Uri chosen = Uri.parse("content://media/1");
        // A gallery result, code 2 with RESULT_OK, yields the uri from the intent's data.
        PhotoUtil.onActivityResult(2, 4, cameraUri, 2, Activity.RESULT_OK, new Intent().setData(chosen), false, mActivity, mPhotoResult);
        // A camera result, code 4 with RESULT_OK, has no data intent and yields the camera uri.
        PhotoUtil.onActivityResult(2, 4, cameraUri, 4, Activity.RESULT_OK, null, false, mActivity, mPhotoResult);
        // A cancelled camera result yields nothing, which is why the list ends with exactly two
        // entries.
        PhotoUtil.onActivityResult(2, 4, cameraUri, 4, Activity.RESULT_CANCELED, null, false, mActivity, mPhotoResult);
        assertEquals(java.util.Arrays.asList(chosen, cameraUri), mResults);
    }

    @Test
    public void loadedBitmapIsTurnedUpright() throws Exception {
        Uri uri = PhotoUtil.generateTemporaryUri(mActivity);
        // ImageIO writes a real 40 by 20 JPEG at the uri's file path, giving ExifInterface a file
        // to tag.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new java.io.File(uri.getPath()));
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file with its orientation set to a 90 degree rotation.
        exif.saveAttributes();
        // Robolectric's MediaStore gives a bitmap of the size hinted for the uri
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 40, 20);

        // A one-element array lets the anonymous listener hand the bitmap back to the test.
        final Bitmap[] loaded = new Bitmap[1];
        PhotoUtil.BitmapListener listener = new PhotoUtil.BitmapListener() {
            @Override public void onBitmapLoaded(Bitmap bitmap) { loaded[0] = bitmap; }
        };
        // The flag is passed as given. With the 90 degree tag, the 40 by 20 source comes back 20
        // wide and 40 high.
        PhotoUtil.loadBitmap(uri, true, mActivity, listener);
        assertEquals(20, loaded[0].getWidth());
        assertEquals(40, loaded[0].getHeight());

        // a gallery pick is a content uri, with no file path
        final byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(uri.getPath()).toPath());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The resolver serves the same JPEG bytes for the content uri, so here the orientation tag
        // can only come from the stream.
        shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(jpeg));
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 40, 20);
        PhotoUtil.loadBitmap(picked, true, mActivity, listener);
        // A height of 40 shows that the rotation was applied for the content uri too.
        assertEquals(40, loaded[0].getHeight());
    }
}
