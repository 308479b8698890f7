// Stand-in for CameraX (androidx.camera:camera-core) Preview: tells its surface provider (PreviewView)
// when the bound camera's frames start and stop flowing.
package androidx.camera.core;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
        void onStreaming(boolean streaming);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Called by the bound camera as its stream starts and stops. */
    public void setStreaming(boolean streaming) {
        if (surfaceProvider != null) {
            surfaceProvider.onStreaming(streaming);
        }
    }

    public static final class Builder {
        /**
         * The aspect ratio is ignored in this stub, unlike CameraX, which picks the output size
         * from it.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
