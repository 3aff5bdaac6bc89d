/*
 * Lets a screen get a photo from the gallery or the camera and load it as a bitmap. getPhoto shows
 * a two-item dialog that leads into the gallery path or the camera path. Each path starts an
 * activity for result from the fragment if one is given, else from the activity; the camera path
 * first asks for the camera permission through PermissionUtil. The host forwards its
 * onRequestPermissionsResult and onActivityResult calls here with the same request codes and
 * camera uri it passed in, so a newly granted permission restarts the chosen path and results
 * reach PhotoResult. Camera results can be held back until the written image decodes, and
 * loadBitmap decodes a uri and can correct its EXIF rotation.
 */
package us.ixbebex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.ixbebex.utils.R;

public class PhotoUtil {
    // constants

    private final String TAG = PhotoUtil.class.getSimpleName();

    // create a new uri for storing photos

    public static Uri generateTemporaryUri(final Context context) {
        // The pattern uses hyphens in the time part, so the name holds no colons. Its resolution
        // is one second, so two calls in the same second give the same file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date());
        String imageFileName = "picture_" + timeStamp + ".jpg";
        return IoUtil.generateTemporaryFileUri(imageFileName, context);
    }

    /**
     * Builds the same kind of name as generateTemporaryUri but from the caller's guid, so a given
     * guid yields the same file name on every call and a caller can rebuild the camera uri instead
     * of storing it.
     */
    public static Uri generateTemporaryUriFromGuid(final Context context, String guid) {
        String imageFileName = "picture_" + guid + ".jpg";
        return IoUtil.generateTemporaryFileUri(imageFileName, context);
    }

    // get a photo from gallery or camera
    // prompts user to choose one

    public static void getPhoto(final Activity activity, final Fragment fragment, final int galleryPermissionRequestCode, final int galleryRequestCode, final int cameraPermissionRequestCode, final int cameraRequestCode, final Uri cameraFileUri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.photo_choose_image_source);
        // Item order matters: index 0 is the gallery and index 1 the camera, matching the switch
        // in onClick. Dismissing the dialog without a choice starts nothing.
        builder.setItems(new CharSequence[]{
                activity.getString(R.string.photo_gallery),
                activity.getString(R.string.photo_camera)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                getPhotoFromGallery(activity, fragment, galleryPermissionRequestCode, galleryRequestCode);
                                break;
                            }
                            case 1: {
                                getPhotoFromCamera(activity, fragment, cameraPermissionRequestCode, cameraRequestCode, cameraFileUri);
                                break;
                            }
                        }
                    }
                });
        builder.show();
    }

    // get the photo from the gallery

    public static void getPhotoFromGallery(final Activity activity, final Fragment fragment, final int permissionRequestCode, final int requestCode) {
        // Below Jelly Bean the chooser starts directly. From Jelly Bean on, the request goes
        // through PermissionUtil with READ_EXTERNAL_STORAGE, since that permission exists only
        // from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getPhotoFromGallery(activity, fragment, requestCode);
        } else {
            getPhotoFromGalleryWithPermission(activity, fragment, permissionRequestCode, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void getPhotoFromGalleryWithPermission(final Activity activity, final Fragment fragment, final int galleryPermissionRequestCode, final int requestCode) {
        // The Runnable is what starts the chooser. The permission request uses
        // galleryPermissionRequestCode, which the host must pass back to
        // onRequestPermissionsResult for the gallery path to be retried.
        PermissionUtil.doWithPermission(
                "android.permission.READ_EXTERNAL_STORAGE",
                galleryPermissionRequestCode,
                null,
                activity,
                fragment,
                new Runnable() {
                    @Override
                    public void run() {
                        getPhotoFromGallery(activity, fragment, requestCode);
                    }
                });
    }

    private static void getPhotoFromGallery(final Activity activity, final Fragment fragment, final int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent = Intent.createChooser(intent, activity.getString(R.string.photo_choose_a_picture));
        if (fragment != null) {
            Log.d("test","fragment");
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Log.d("test","activity" + requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // get the photo from camera

    public static void getPhotoFromCamera(final Activity activity, final Fragment fragment, final int permissionRequestCode, final int requestCode, final Uri cameraFileUri) {
        // Without a camera feature the method returns silently: no permission request, no intent
        // and no callback.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            PermissionUtil.doWithPermission(
                    "android.permission.CAMERA",
                    permissionRequestCode,
                    null,
                    activity,
                    fragment,
                    new Runnable() {
                        @Override
                        public void run() {
                            // EXTRA_OUTPUT makes the camera app write the full image to
                            // cameraFileUri instead of returning a thumbnail, so that app needs
                            // write access to the uri.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                            // Before Lollipop the grant flag is not carried over to the
                            // EXTRA_OUTPUT uri, so write access is granted to every package that
                            // can handle the intent. From Lollipop on, the flag on the intent is
                            // enough.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    activity.grantUriPermission(packageName, cameraFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                            } else {
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            if (fragment != null) {
                                Log.d("test","fragment");
                                fragment.startActivityForResult(intent, requestCode);
                            } else {
                                Log.d("test","activity");
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    });
        }
    }

    /**
     * Only RESULT_OK with a matching request code does anything. Cancelled results and other codes
     * are ignored, and photoResult is not called.
     */
    public static void onActivityResult(
            final int galleryRequestCode,
            final int cameraRequestCode,
            final Uri cameraFileUri,
            int actualRequestCode,
            int resultCode,
            Intent data,
            boolean waitForImage,
            final Context context,
            final PhotoResult photoResult
    ) {
        if (resultCode == Activity.RESULT_OK) {
            if (actualRequestCode == galleryRequestCode) {
                // A gallery result carries the picked content uri in the returned intent's data.
                photoResult.onResult(data.getData());
            } else if (actualRequestCode == cameraRequestCode) {
                // The wrapper revokes the write access granted to the camera before the caller
                // sees the uri, on both the immediate path and the waiting path.
                PhotoResult cameraResult = new PhotoResult() {
                    @Override
                    public void onResult(Uri uri) {
                        context.revokeUriPermission(cameraFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        photoResult.onResult(uri);
                    }
                };
                // When waitForImage is false the uri is returned at once, even if the camera app
                // is still writing. When it is true, WaitForImage polls until the image decodes.
                if (!waitForImage) {
                    cameraResult.onResult(cameraFileUri);
                } else {
                    WaitForImage waitForImageFile = new WaitForImage(cameraFileUri, cameraResult, context);
                    waitForImageFile.start();
                }
            }
        }
    }

    public interface PhotoResult {
        void onResult(Uri uri);
    }

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Polls a uri until it decodes as a bitmap, then reports the uri on the main thread. Each try
     * runs on a new worker thread, and a failed try schedules the next one through mHandler one
     * second later. After at most nine retries (ten tries, about nine seconds of waiting) the uri
     * is reported even if it never decoded.
     */
    private static class WaitForImage {
        private Uri mUri;
        private PhotoResult mPhotoResult;
        private Context mContext;
        /**
         * Bound to the looper of the thread that builds this object, so it has to be built on a
         * thread with a looper, such as the main thread that delivers onActivityResult.
         */
        private Handler mHandler;
        /**
         * Each failed try among the first nine raises this to at most 9. After that, mRetries < 9
         * is false and the tenth try reports regardless.
         */
        private int mRetries;

        WaitForImage(Uri uri, PhotoResult photoResult, Context context) {
            mUri = uri;
            mPhotoResult = photoResult;
            mContext = context;
            mHandler = new Handler();
            mRetries = 0;
        }

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The bitmap is used only to test whether the image is ready and is then
                    // dropped. An IOException counts as not ready.
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), mUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null && mRetries < 9) {
                    mRetries++;
                    // the handler (main looper) only waits: the next try decodes on a new worker thread
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start();
                        }
                    }, 1000);
                    return;
                }
                // Posting to the main looper keeps the caller's callback and the permission
                // revocation off the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoResult.onResult(mUri);
                    }
                });
            }
        };

        void start() {
            new Thread(runnable).start();
        }
    }

    /**
     * Runs synchronously on the calling thread and reports through the listener rather than
     * returning a value. Any IOException while decoding or reading EXIF hands the listener null.
     */
    public static void loadBitmap(Uri uri, boolean autoRotate, Context context, PhotoUtil.BitmapListener bitmapListener) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            if (autoRotate) {
                ExifInterface exifInterface;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Before N, ExifInterface takes only a file path, so this branch needs a uri
                    // whose path is a real file, such as a file uri.
                    exifInterface = new ExifInterface(uri.getPath());
                } else {
                    // a picked image's content uri has no file path: its EXIF is read through the resolver
                    InputStream exifStream = context.getContentResolver().openInputStream(uri);
                    try {
                        exifInterface = new ExifInterface(exifStream);
                    } finally {
                        exifStream.close();
                    }
                }
                // A missing orientation defaults to normal, which maps to 0 degrees. Flipped and
                // transposed orientations also fall through to 0.
                int rotationConstant = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int rotationDegrees = 0;
                // Example: ORIENTATION_ROTATE_90 gives 90 degrees, so a 4000x3000 bitmap comes out
                // as 3000x4000 with the image upright.
                if (rotationConstant == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationDegrees = 90;
                } else if (rotationConstant == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationDegrees = 180;
                } else if (rotationConstant == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationDegrees = 270;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotationDegrees);
                // The filter flag smooths pixels while the matrix rotates them.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            bitmapListener.onBitmapLoaded(bitmap);
        } catch (IOException e) {
            bitmapListener.onBitmapLoaded(null);
        }
    }

    /**
     * The host calls this from its own onRequestPermissionsResult. The grant Runnable reruns the
     * matching path and treats any code other than galleryPermissionRequestCode as the camera.
     * onDenied goes to PermissionUtil unchanged.
     */
    public static void onRequestPermissionsResult(
            final Activity activity,
            final Fragment fragment,
            final int galleryPermissionRequestCode,
            final int galleryRequestCode,
            final int cameraPermissionRequestCode,
            final int cameraRequestCode,
            final Uri cameraFileUri,
            final int actualRequestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults,
            Runnable onDenied
    ) {
        PermissionUtil.onRequestPermissionsResult(
                permissions,
                grantResults,
                new Runnable() {
                    @Override
                    public void run() {
                        if (actualRequestCode == galleryPermissionRequestCode) {
                            getPhotoFromGallery(activity, fragment, galleryPermissionRequestCode, galleryRequestCode);
                        } else {
                            getPhotoFromCamera(activity, fragment, cameraPermissionRequestCode, cameraRequestCode, cameraFileUri);
                        }
                    }
                },
                onDenied
        );
    }
}
