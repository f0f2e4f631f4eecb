// Replaces the video module's base library helper (hik.common.isms.basic): plays a short raw sound (the shutter).
package hik.common.isms.basic.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.annotation.RawRes;

public class SoundUtils {
    private static SoundPool soundPool;

    public static synchronized void playSound(Context context, @RawRes int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status == 0) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        soundPool.load(context.getApplicationContext(), rawId, 1);
    }
}
