// Replacement for the VMS logic library's FetchStreamType annotation (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How the stream is fetched: through the streaming server, directly from the device, or from the cloud device.
 */
@IntDef({FetchStreamType.STREAM_SERVER, FetchStreamType.DEVICE_DIRECT, FetchStreamType.EZVIZ_DIRECT})
@Retention(RetentionPolicy.SOURCE)
public @interface FetchStreamType {
    int STREAM_SERVER = 0, DEVICE_DIRECT = 1, EZVIZ_DIRECT = 2;
}
