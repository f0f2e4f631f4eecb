// Stand-in for the ISMS player's render view (hik.common.isms.player.widget): a plain TextureView.
package hik.common.isms.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view the player renders into. Fisheye PTZ gestures need the native renderer, so the
 * listener is only kept.
 */
public class ISMSTextureView extends TextureView {

    private OnFECPTZActionListener ptzActionListener;

    public ISMSTextureView(Context context) {
        super(context);
    }

    public ISMSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFECPTZActionListener(OnFECPTZActionListener listener) {
        this.ptzActionListener = listener;
    }

    public interface OnFECPTZActionListener {
        void onPTZMove(float start, float end);

        void onPTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType);
    }
}
