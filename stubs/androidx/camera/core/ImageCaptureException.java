// Stand-in for CameraX (androidx.camera:camera-core) ImageCaptureException.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * This takes no error code, unlike CameraX's constructor, which takes one.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
