/*
 * Camera screen that binds a back-facing CameraX preview and capture, turns the torch on once the
 * preview is streaming, saves each shot as a timestamped JPEG and shows the newest photo as a
 * round thumbnail on the album button. onCreate reads the screen size and builds the views, and
 * building the views starts the asynchronous camera-provider lookup. When the provider is ready,
 * ProvideCameraTask binds the use cases, and captureUseCase only exists after that. A capture
 * registers the file with the media store and then calls refreshNewPicByAlbum, which updates
 * lastPath, lastUri and the thumbnail. The album button scans lastPath and opens the result
 * through AlbumUtil. getResources is overridden to hold the font scale at its default.
 */
package com.valvovo.flashlight.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dotools.umlibrary.UMPostUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.manager.BaseDirManager;
import com.valvovo.flashlight.util.AlbumUtil;
import com.valvovo.flashlight.util.BitmapUtil;
import com.valvovo.flashlight.util.DBUtils;
import com.valvovo.flashlight.util.DeviceInfo;
import com.valvovo.flashlight.util.FileUtil;
import com.valvovo.flashlight.util.GlobalConfig;
import com.valvovo.flashlight.util.ImageUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class PhotoActivity extends FragmentActivity {

    private static final String TAG = "PhotoActivity";

    /**
     * Created in onCreate and only read by the jpeg callback, which hands it to
     * BitmapUtil.ScaleTakePhoto.
     */
    private Matrix mMatrix; //缩放

    /**
     * Filled once by initScreenSize. A quarter of each side bounds the thumbnail decode in
     * refreshNewPicByAlbum, and the full values go to ScaleTakePhoto.
     */
    private int screen_width, screen_height;
    /**
     * Written by the jpeg callback as epoch seconds plus ".jpg".
     */
    String mFileName = null;
    /**
     * Set only by refreshNewPicByAlbum when it resolves a non-empty path, and read by the album
     * button.
     */
    private String lastPath;//最后一张图片路径
    private Uri lastUri;//最后一张图片Uri

    /**
     * Message code the jpeg worker thread sends to handler once a scaled photo has been saved and
     * registered.
     */
    private static final int FINISH_ScaleTakePhoto = 1;
    private Button mTakeBtn; //拍照按钮
    private Button mCloseBtn;
    private ImageView mAlbumBtn;
    /**
     * Set by the shutter listener and cleared when a capture completes or fails, so a tap during a
     * capture is dropped.
     */
    private boolean isPicTakeing = false;

    private String[] mWritePer = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private PreviewView mPreviewView;

    /**
     * Assigned in initCamera. ProvideCameraTask only calls get() on it after it has completed.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    private androidx.camera.core.Camera camera;
    private CameraSelector cameraSelector;
    private Preview previewUseCase;
    /**
     * Stays null until the runnable posted in bindUseCases has run, which is why the shutter
     * listener checks it.
     */
    private ImageCapture captureUseCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);
        BaseDirManager.initBaseDir(this);

        // The size must be known before onResume, because refreshNewPicByAlbum divides it by 4.
        initScreenSize();
        initView();

        mMatrix = new Matrix();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Runs on every return to the foreground. FileUtil's newest media path is tried first, and
        // the DB fallback happens inside refreshNewPicByAlbum.
        refreshNewPicByAlbum(FileUtil.getMedias(this));
    }

    @Override
    protected void onPause() {
        UMPostUtils.INSTANCE.onActivityPause(this);
        GlobalConfig.isFirstStartAPP = true;
        super.onPause();
    }

    private void initView() {
        mPreviewView = findViewById(R.id.camera_surface_view);
        mAlbumBtn = findViewById(R.id.ablum);
        mAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    UMPostUtils.INSTANCE.onEvent(PhotoActivity.this, "open_album");
                    // The media scanner gives back a content Uri for the path, and the album is
                    // opened from that Uri in the scan callback. Any exception is only logged.
                    scanImageFile(lastPath);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }

            }
        });

        mTakeBtn = findViewById(R.id.take);
        mTakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shutter is gated by isPicTakeing. Only onImageSaved and onError clear it, so
                // both callbacks must keep resetting it or later taps are ignored. Before the camera
                // is bound there is nothing to capture with.
                if (isPicTakeing || captureUseCase == null) return;
                isPicTakeing = true;
                takePicture();
                UMPostUtils.INSTANCE.onEvent(PhotoActivity.this, "take_pic");
            }
        });

        mCloseBtn = findViewById(R.id.close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThisActiviy();
                UMPostUtils.INSTANCE.onEvent(PhotoActivity.this, "close_camera");
            }
        });

        // Runs last, after mPreviewView has been looked up, because bindUseCases attaches the
        // preview to it.
        initCamera();
    }

    /**
     * An empty or null path falls back to DBUtils.getImageUri. If that is empty too, lastPath is
     * left unchanged and the button is made unclickable with its background cleared. Otherwise the
     * path becomes lastPath and lastUri, and a scaled circular bitmap is decoded only to decide
     * clickability. Glide then draws the thumbnail from the path itself. Example: a 1080x2340
     * screen bounds the decode to 270x585.
     */
    private void refreshNewPicByAlbum(String path) {
        if (TextUtils.isEmpty(path)) {
            path = DBUtils.getImageUri(PhotoActivity.this);
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            lastPath = path;

            lastUri = Uri.fromFile(new File(path));

            try {
                ExifInterface exif = new ExifInterface(path);
                exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null result here, for example when the file no longer decodes, leaves the button
            // unclickable.
            bitmap = BitmapUtil.scaleBitmap(path, screen_width / 4, screen_height / 4);
            bitmap = ImageUtil.getCircleBitmap(bitmap);
        }

        if (bitmap != null) {

            // Glide loads from the path with its own circle crop. The bitmap decoded above is not
            // what is shown.
            Glide.with(this).asBitmap().load(path).apply(RequestOptions.circleCropTransform()).into(mAlbumBtn);

            mAlbumBtn.setClickable(true);
        } else {
            mAlbumBtn.setClickable(false);
            mAlbumBtn.setBackgroundDrawable(null);
        }
    }


    /**
     * init screen Size Definition
     */
    private void initScreenSize() {
        Point size = DeviceInfo.getScreenSize(this);
        screen_width = size.x;
        screen_height = size.y;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes explicitly and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//back key
            finishThisActiviy();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisActiviy() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources applies the default-configuration reset before the superclass sees
        // the change.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Whenever the current font scale is not 1, the whole configuration is replaced by
     * Configuration defaults, not by a copy with only fontScale changed. Text sizes then ignore
     * the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listener on cameraProviderFuture, run on the main executor. By then the future is complete,
     * so get() returns without waiting. lensFacing selects which camera to bind.
     */
    private class ProvideCameraTask implements Runnable {
        private int lensFacing;

        public ProvideCameraTask(int lensFacing) {
            this.lensFacing = lensFacing;
        }

        @Override
        public void run() {
            try {
                // On either exception nothing is bound and captureUseCase stays null, so the
                // shutter does nothing.
                bindUseCases(cameraProviderFuture.get(), lensFacing);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void bindUseCases(ProcessCameraProvider cameraProvider, int lensFacing) {

            // Clears any use cases from an earlier bind, so rebinding does not meet cameras still
            // bound to this lifecycle.
            cameraProvider.unbindAll();

            cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing)
                    .build();

            previewUseCase = new Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build();
            previewUseCase.setSurfaceProvider(mPreviewView.getSurfaceProvider());
            // Posting defers the capture setup to the view's message queue. The capture's target
            // resolution is taken from the preview view's current width and height, so the view
            // needs to have been laid out by then.
            mPreviewView.post(new Runnable() {
                @Override
                public void run() {
                    captureUseCase = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetResolution(new Size(mPreviewView.getWidth(), mPreviewView.getHeight()))
                            .build();

                    // Bound to the activity lifecycle, so CameraX opens and closes the camera as
                    // the activity starts and stops.
                    camera = cameraProvider.bindToLifecycle(PhotoActivity.this, cameraSelector,
                            previewUseCase, captureUseCase);

                    mPreviewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

                    // Fires on every change of stream state, so the torch is switched on again
                    // each time the preview returns to STREAMING, such as after coming back from
                    // the background.
                    mPreviewView.getPreviewStreamState().observe(PhotoActivity.this, new Observer<PreviewView.StreamState>() {
                        @Override
                        public void onChanged(PreviewView.StreamState streamState) {
                            if (streamState == PreviewView.StreamState.STREAMING) {
                                camera.getCameraControl().enableTorch(true);
                            }
                        }
                    });
                }
            });
        }
    }

    private void initCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new ProvideCameraTask(CameraSelector.LENS_FACING_BACK), ContextCompat.getMainExecutor(this));
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // Makes sure the base directory exists before a path inside it is built.
        BaseDirManager.checkAndCreatDirFile();
        String targetPath;
        // The name is epoch milliseconds, e.g. 1700000000123.jpg. On API 29+ the shot goes first to the app's own pictures dir and is then copied
        // into MediaStore. Below 29 it is written directly under GlobalConfig.BASE_PATH.
        String fileName = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            targetPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
        } else {
            targetPath = GlobalConfig.BASE_PATH + File.separator;
        }
        File file = new File(targetPath, fileName);
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        // The callbacks run on the main executor, so they can touch views and isPicTakeing
        // directly.
        captureUseCase.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                String path = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // Places the entry in a fixed subfolder of DCIM.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "iDoTorch");
                    // IS_PENDING=1 keeps the row hidden from other apps until the bytes are
                    // copied, and it is set back to 0 after the copy. If an IOException interrupts
                    // the copy, the row is removed and the shot stays in the temp file.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    ContentResolver resolver = getContentResolver();
                    // The insert returns the new row's Uri, and the temp file is streamed into it.
                    Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                    try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w", null);
                         FileOutputStream fos = new FileOutputStream(descriptor.getFileDescriptor());
                         FileInputStream fis = new FileInputStream(file)) {

                        // Copies in 1024-byte chunks until read returns -1.
                        byte[] bytes = new byte[1024];
                        int count;
                        while ((count = fis.read(bytes)) != -1) {
                            fos.write(bytes, 0, count);
                        }
                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);
                        // After publishing succeeds, the temp copy in the app's pictures dir is
                        // removed.
                        file.delete();
                        // The thumbnail is then looked up under GlobalConfig.BASE_PATH with the
                        // same file name.
                        path = GlobalConfig.BASE_PATH + File.separator + fileName;
                    } catch (IOException e) {
                        e.printStackTrace();
                        resolver.delete(uri, null, null);
                        // The thumbnail then falls back to the temp file, which still exists.
                        path = file.getPath();
                    }

                } else {
                    // Below API 29 the file is already in its final place and is only registered
                    // through BitmapUtil.
                    BitmapUtil.insertDB2(PhotoActivity.this, targetPath, fileName);
                    path = outputFileResults.getSavedUri().getPath();
                }
                // Cleared before the thumbnail refresh, so the shutter accepts taps again even if
                // that refresh throws.
                isPicTakeing = false;
                refreshNewPicByAlbum(path);

            }

            @Override
            public void onError(@NonNull ImageCaptureException e) {
                Log.e("aaaaaa", "onError: " + e.getMessage());
                // A failed capture only re-enables the shutter and does not touch the thumbnail.
                isPicTakeing = false;
            }
        });


    }

    /**
     * 扫描Media文件
     */
    public void scanImageFile(String path) {
        // Scans the single file, then hands the Uri reported by the scanner to
        // AlbumUtil.startAlbum on completion.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                AlbumUtil.startAlbum(PhotoActivity.this, uri);
            }
        });
    }


    /**
     * Bound to the thread that creates the activity. It receives the saved path from the jpeg
     * worker thread and refreshes the thumbnail there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_ScaleTakePhoto:
                    refreshNewPicByAlbum(msg.obj.toString());
                    break;
            }
        }
    };

    //	处理拍下来的照片
    Camera.PictureCallback jpeg = new Camera.PictureCallback() {

        private DataOutputStream dos;
        String mFilepath = null;

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {

            BaseDirManager.checkAndCreatDirFile();

            mFileName = System.currentTimeMillis() / 1000 + ".jpg";
            mFilepath = GlobalConfig.BASE_PATH + File.separator + mFileName;

            Log.e("joker", "mFilepath: " + mFilepath);


            // Scaling and writing happen on a background thread, and the UI update goes back
            // through handler.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    if (null == data) {
                        return;
                    }

                    BitmapUtil.ScaleTakePhoto(data, mFilepath, mMatrix, screen_width, screen_height);
                    // The DB insert and the message are skipped when ScaleTakePhoto produced no
                    // file.
                    if (TextUtils.isEmpty(mFilepath) || !new File(mFilepath).exists()) {
                        return;
                    }
                    try {
                        BitmapUtil.insertDB2(PhotoActivity.this, mFilepath, mFileName);

                        Message dbMsg = handler.obtainMessage();
                        dbMsg.what = FINISH_ScaleTakePhoto;
                        dbMsg.obj = mFilepath;
                        handler.sendMessage(dbMsg);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
            // Cleared as soon as the worker thread starts, before the file has been written.
            isPicTakeing = false;
        }
    };
}
