// Replacement for the VMS logic library's PlayerStatus annotation (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Player status.
 */
@IntDef({PlayerStatus.IDLE, PlayerStatus.LOADING, PlayerStatus.PLAYING, PlayerStatus.FAILED, PlayerStatus.STOPPED})
@Retention(RetentionPolicy.SOURCE)
public @interface PlayerStatus {
    int IDLE = 1, LOADING = 2, PLAYING = 3, FAILED = 4, STOPPED = 5;
}
