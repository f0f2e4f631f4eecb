// Replacement for the ISMS player's fisheye mounting annotation (hik.common.isms.player.bean).
package hik.common.isms.player.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fisheye mounting type; 0 is a normal (not fisheye) camera.
 */
@IntDef({PlaceType.NONE})
@Retention(RetentionPolicy.SOURCE)
public @interface PlaceType {
    int NONE = 0;
}
