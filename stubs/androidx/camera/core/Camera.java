// Stand-in for CameraX (androidx.camera:camera-core) Camera: a camera bound by ProcessCameraProvider.
package androidx.camera.core;

/**
 * Only getCameraControl is declared; CameraX's Camera also has getCameraInfo.
 */
public interface Camera {
    CameraControl getCameraControl();
}
