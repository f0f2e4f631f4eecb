// Stand-in for the ISMS player's render view (hik.common.isms.player.widget): a TextureView with a surface while it is in a window.
package hik.common.isms.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view the player renders into. Fisheye PTZ gestures need the native renderer, so the
 * listener is only kept.
 */
public class ISMSTextureView extends TextureView {

    private OnFECPTZActionListener ptzActionListener;
    /** The surface the renderer draws into while the view is in a window. */
    private SurfaceTexture surfaceTexture;

    public ISMSTextureView(Context context) {
        super(context);
    }

    public ISMSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceTexture = new SurfaceTexture(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceTexture.release();
        surfaceTexture = null;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setOnFECPTZActionListener(OnFECPTZActionListener listener) {
        this.ptzActionListener = listener;
    }

    public interface OnFECPTZActionListener {
        void onPTZMove(float start, float end);

        void onPTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType);
    }
}
