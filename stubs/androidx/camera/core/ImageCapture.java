// Stand-in for CameraX (androidx.camera:camera-core) ImageCapture. The camera is a device: a capture
// is a plain mid-grey frame of the target resolution, written as a real JPEG to the file the caller names, and
// reported through the callback on the caller's executor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    private final Size targetResolution;

    ImageCapture(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            // Every capture in this stub is a plain grey frame, 640 by 480 unless a positive
            // target resolution was set, whereas CameraX saves the sensor's image.
            int width = 640, height = 480;
            if (targetResolution != null && targetResolution.getWidth() > 0 && targetResolution.getHeight() > 0) {
                width = targetResolution.getWidth();
                height = targetResolution.getHeight();
            }
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Failed to write " + options.file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private Size targetResolution;

        /**
         * The capture mode is ignored in this stub, unlike CameraX, where it trades latency
         * against quality.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution);
        }
    }
}
