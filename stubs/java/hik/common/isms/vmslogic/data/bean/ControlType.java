// Replacement for the VMS logic library's ControlType annotation (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A camera right: listening to audio, opening playback.
 */
@StringDef({ControlType.AUDIO_RECV, ControlType.PLAYBACK})
@Retention(RetentionPolicy.SOURCE)
public @interface ControlType {
    String AUDIO_RECV = "audioRecv", PLAYBACK = "playback";
}
