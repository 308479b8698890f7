// Stand-in for CameraX (androidx.camera:camera-core) CameraSelector: picks the camera by lens facing
// (the values are those of CameraCharacteristics.LENS_FACING).
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Only the lens facing is kept; CameraX's selector also offers DEFAULT_BACK_CAMERA and
 * DEFAULT_FRONT_CAMERA and filters the available cameras.
 */
public final class CameraSelector {
    public static final int LENS_FACING_BACK = CameraCharacteristics.LENS_FACING_BACK;

    private final int lensFacing;

    CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        /**
         * Without requireLensFacing this stub still selects the back lens; CameraX's Builder adds
         * no lens filter then, leaving any camera eligible.
         */
        private int lensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
