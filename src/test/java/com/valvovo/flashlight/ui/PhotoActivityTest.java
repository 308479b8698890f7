/*
 * Drives PhotoActivity under Robolectric with one back-facing camera, registered in setUp, and
 * with the media scanner replaced by ScannerShadow. Each test starts the activity and drains the
 * main looper. It then checks the preview state, the torch, the shutter, the album thumbnail or
 * the close and back controls. Shutter tests first register MediaProvider under
 * MediaStore.AUTHORITY. A taken picture then becomes a row in its rows list and a file in shared
 * storage that the test reads back.
 */
package com.valvovo.flashlight.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;

import com.valvovo.flashlight.R;
import com.valvovo.flashlight.util.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import start.MediaProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoActivityTest.ScannerShadow.class)
public class PhotoActivityTest {

    private Context app;
    private CameraManager cameraManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameraManager = app.getSystemService(CameraManager.class);
        // Camera id 0 faces back and is the only camera the shadow manager lists, so a back-camera
        // selection resolves to it.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameraManager).addCamera("0", back);
    }

    private PhotoActivity start() {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class)).setup().get();
        // Runs what the activity posted during setup before the test looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensPreviewAndLightsTorch() {
        PhotoActivity activity = start();
        PreviewView preview = activity.findViewById(R.id.camera_surface_view);
        // STREAMING shows the preview was bound to a camera, and camera 0's torch mode shows the
        // light was switched on.
        assertEquals(PreviewView.StreamState.STREAMING, preview.getPreviewStreamState().getValue());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // no photo yet: the thumbnail does nothing
        assertFalse(activity.findViewById(R.id.ablum).isClickable());
    }

    @Test
    public void takePictureLandsInMediaStoreAndShowsThumbnail() throws Exception {
        // A fresh provider per test, so rows holds only the inserts, file opens and updates made
        // by this activity.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PhotoActivity activity = start();
        View take = activity.findViewById(R.id.take);
        take.performClick();
        take.performClick(); // while the first is being taken: ignored
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one row shows the second click was dropped; IS_PENDING 0 shows the row was
        // updated after the image was written.
        assertEquals(1, media.rows.size());
        ContentValues row = media.rows.get(0);
        assertEquals("DCIM/iDoTorch", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // MediaProvider writes under the public directory named by RELATIVE_PATH, so
        // GlobalConfig.BASE_PATH is expected to be that same folder.
        File saved = new File(GlobalConfig.BASE_PATH, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            in.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        // No copy may remain in the app's own Pictures folder.
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        ImageView album = activity.findViewById(R.id.ablum);
        assertTrue(album.isClickable());
        // Glide decodes on its own threads and sets the round thumbnail on the main thread
        for (int i = 0; i < 100 && album.getDrawable() == null; i++) {
            // At most 100 passes of 50 ms, about 5 seconds, before the null check fails the test.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(album.getDrawable());
    }

    @Test
    public void shutterBeforeTheCameraIsBoundWaitsForIt() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // create, start and resume without visible(): the window is not attached, so the preview
        // has no size yet.
        org.robolectric.android.controller.ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class)).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View take = c.get().findViewById(R.id.take);
        take.performClick(); // the preview is not laid out yet, so nothing is bound
        // visible() attaches and lays out the window; the idle that follows lets the activity
        // finish binding.
        c.visible();
        shadowOf(Looper.getMainLooper()).idle();
        take.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The two clicks, one before and one after binding, must yield exactly one row.
        assertEquals(1, media.rows.size());
    }

    @Test
    public void albumTapOpensNewestPhotoInGallery() throws Exception {
        // Same DCIM subfolder the shutter test writes to, so the album is clickable at start
        // without taking a picture.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "iDoTorch");
        dir.mkdirs();
        // As the only photo, it is also the newest one the tap must open.
        File photo = new File(dir, "1700000000.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG, so any decoder gets a valid image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoActivity activity = start();
        View album = activity.findViewById(R.id.ablum);
        assertTrue(album.isClickable());
        album.performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The view intent's data must point at this file's path.
        assertEquals(photo.getPath(), view.getData().getPath());
    }

    @Test
    public void closeAndBackLeave() {
        PhotoActivity activity = start();
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing.
        activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** The device's media scanner: reports each scanned path back. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back at once on the calling thread, with the first path and a file URI built
            // from it; any further paths and the MIME types are ignored.
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }
}
