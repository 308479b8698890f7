// Stand-in for CameraX (androidx.camera:camera-view) PreviewView: a dark view (the stand-in camera
// draws no frames) whose stream state goes to STREAMING while a bound Preview streams to it.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class PreviewView extends FrameLayout {

    public enum ImplementationMode { COMPATIBLE }

    public enum StreamState { IDLE, STREAMING }

    private final MutableLiveData<StreamState> streamState = new MutableLiveData<>(StreamState.IDLE);

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return streaming -> streamState.setValue(streaming ? StreamState.STREAMING : StreamState.IDLE);
    }

    public void setImplementationMode(ImplementationMode mode) {
        // No frames are drawn, so the mode changes nothing.
    }

    public LiveData<StreamState> getPreviewStreamState() {
        return streamState;
    }
}
