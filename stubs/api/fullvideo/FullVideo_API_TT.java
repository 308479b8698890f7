// Stand-in for the maker's ad API module (api.fullvideo): the full-screen video callbacks.
package api.fullvideo;

public class FullVideo_API_TT {

    public interface TTFullVideoListener {
        void onFullScreenVideoCachedReady();

        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onError(int code, String message);
    }
}
