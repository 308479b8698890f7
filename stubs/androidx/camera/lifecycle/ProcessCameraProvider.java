// Stand-in for CameraX (androidx.camera:camera-lifecycle) ProcessCameraProvider. The camera is a
// device: binding picks the camera2 id whose lens faces as the selector asks, streams the bound
// Preview while the owner is started, and drives the torch through CameraManager.setTorchMode. The
// torch goes off when the stream stops, as it does when CameraX closes the camera.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.ImmediateFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private final CameraManager cameraManager;
    private final List<BoundCamera> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        cameraManager = context.getSystemService(CameraManager.class);
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ImmediateFuture<>(new ProcessCameraProvider(context.getApplicationContext()), null);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        String id = null;
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == selector.getLensFacing()) {
                    id = cameraId;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalArgumentException(e);
        }
        if (id == null) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        // This stub has no main-thread check, unlike CameraX, whose bindToLifecycle throws off the
        // main thread.
        BoundCamera camera = new BoundCamera(owner, id, useCases);
        bound.add(camera);
        owner.getLifecycle().addObserver(camera);
        return camera;
    }

    public void unbindAll() {
        for (BoundCamera camera : new ArrayList<>(bound)) {
            camera.unbind();
        }
    }

    private final class BoundCamera implements Camera, CameraControl, LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final String id;
        private final UseCase[] useCases;
        private boolean torch;

        BoundCamera(LifecycleOwner owner, String id, UseCase[] useCases) {
            this.owner = owner;
            this.id = id;
            this.useCases = useCases;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean on) {
            // The torch is set even while the owner is stopped, unlike CameraX, whose enableTorch
            // future fails while the camera is inactive.
            try {
                cameraManager.setTorchMode(id, on);
                torch = on;
                return new ImmediateFuture<>(null, null);
            } catch (CameraAccessException e) {
                return new ImmediateFuture<>(null, e);
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                setStreaming(true);
            } else if (event == Lifecycle.Event.ON_STOP) {
                setStreaming(false);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            }
        }

        private void setStreaming(boolean streaming) {
            if (!streaming && torch) {
                enableTorch(false);
            }
            for (UseCase useCase : useCases) {
                if (useCase instanceof Preview) {
                    ((Preview) useCase).setStreaming(streaming);
                }
            }
        }

        void unbind() {
            owner.getLifecycle().removeObserver(this);
            setStreaming(false);
            bound.remove(this);
        }
    }
}
