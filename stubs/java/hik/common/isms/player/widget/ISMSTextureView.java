// Stand-in for the ISMS player's render view (hik.common.isms.player.widget): a TextureView with a surface of its own.
package hik.common.isms.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view the player renders into. Until a hardware layer gives it a surface (none on a host without a GPU), the
 * view makes its own when attached and releases it when detached, telling the listener as TextureView does. Fisheye
 * PTZ gestures need the native renderer, so that listener is only kept.
 */
public class ISMSTextureView extends TextureView {

    private OnFECPTZActionListener ptzActionListener;
    private SurfaceTexture hostSurface;

    public ISMSTextureView(Context context) {
        super(context);
    }

    public ISMSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFECPTZActionListener(OnFECPTZActionListener listener) {
        this.ptzActionListener = listener;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        SurfaceTexture surface = super.getSurfaceTexture();
        return surface != null ? surface : hostSurface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hostSurface == null && super.getSurfaceTexture() == null) {
            hostSurface = new SurfaceTexture(false);
            if (getSurfaceTextureListener() != null) {
                getSurfaceTextureListener().onSurfaceTextureAvailable(hostSurface, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hostSurface != null) {
            SurfaceTexture surface = hostSurface;
            hostSurface = null;
            if (getSurfaceTextureListener() == null || getSurfaceTextureListener().onSurfaceTextureDestroyed(surface)) {
                surface.release();
            }
        }
    }

    public interface OnFECPTZActionListener {
        void onPTZMove(float start, float end);

        void onPTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType);
    }
}
