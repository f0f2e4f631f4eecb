/*
 * Declares the two halves of video playback. A View owns the TextureView, shows messages, answers
 * whether it is attached and can close itself. A Presenter runs the player: start, pause, resume,
 * seek and stop, plus the surface to draw on, picture capture and sound switching.
 */
package hik.bussiness.isms.filemanager.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.ImageView;

public interface VideoPlayContract {

    interface Presenter {
        void start();

        void stop();

        void seekTo(double rate);

        /** Seconds, -1 before the player is prepared. */
        long getDuration();

        boolean pause();

        boolean resume();

        void setSurface(SurfaceTexture surface);

        void capturePicture(Context context, ImageView flashView);

        boolean setSoundEnabled(boolean enabled);

        /** Seconds, -1 before the player is prepared. */
        int getCurrentPosition();
    }

    interface View {
        void setPresenter(Presenter presenter);

        void showMessage(String msg);

        TextureView getTextureView();

        boolean isAttached();

        void initDuration();

        void closeView();
    }
}
