// Stand-in for CameraX (androidx.camera:camera-core) UseCase: what bindToLifecycle takes.
package androidx.camera.core;

public abstract class UseCase {
}
