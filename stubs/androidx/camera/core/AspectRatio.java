// Stand-in for CameraX (androidx.camera:camera-core) AspectRatio, not served here.
package androidx.camera.core;

public class AspectRatio {
    /**
     * Only RATIO_4_3 is defined here; CameraX's AspectRatio also has RATIO_16_9.
     */
    public static final int RATIO_4_3 = 0;
}
