// Replacement for the ISMS player's playback speed annotation (hik.common.isms.player.bean).
package hik.common.isms.player.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Playback rate: 1 is normal speed.
 */
@IntDef({PlaybackSpeed.NORMAL})
@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackSpeed {
    int NORMAL = 1;
}
