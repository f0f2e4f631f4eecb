/*
 * Tests VideoPlayActivity on recording files written by LocalFilePlayer.writeRecording. It reads
 * the seek bar's endText and the video view's presenter through reflection. play() opens a file
 * and idles 300 ms so the player is ready. A test that needs the not-yet-ready state builds the
 * activity without that idle. Every test first initialises Utils and HiMediaManager, which the
 * activity and capture use.
 */
package hik.bussiness.isms.filemanager.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import hik.bussiness.isms.filemanager.R;
import hik.common.hi.core.function.media.manager.HiMediaManager;
import hik.common.isms.player.LocalFilePlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    @Before
    public void init() {
        Utils.init(RuntimeEnvironment.getApplication());
        HiMediaManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void durationTextAndSeekFraction() throws Exception {
        // A 500 ms clip shows one second, so part of a second is not dropped to 00:00:00.
        VideoPlayActivity shortClip = play(record(500));
        assertEquals("00:00:01", field(shortClip.findViewById(R.id.hui_seek_bar), "endText"));

        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        VideoPlayActivity activity = play(record(3725000));
        View seekBar = activity.findViewById(R.id.hui_seek_bar);
        assertEquals("01:02:05", field(seekBar, "endText"));
        // The middle of the bar is value 1862 of 3725: the player seeks to that fraction of the clip.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seekBar.getWidth() / 2f, 1, 0));
        }
        // The looper idle runs main-thread work for the seek. The real sleep lets wall-clock time
        // pass for anything not driven by the looper clock, and the second idle runs what that
        // posts back.
        idle(500);
        Thread.sleep(300);
        idle(100);
        // The position is in the bar's units, so half of 3725, truncated, is expected.
        assertEquals(1862, presenter(activity).getCurrentPosition());
    }

    @Test
    public void pauseGatesCaptureAndSound() throws Exception {
        VideoPlayActivity activity = play(record(60000));
        TextView pause = activity.findViewById(R.id.player_action_pause_button);
        TextView capture = activity.findViewById(R.id.player_action_capture_button);
        TextView sound = activity.findViewById(R.id.player_action_sound_button);
        // The first click pauses playback, changes the label, and disables capture and sound.
        pause.performClick();
        assertEquals("暂停", pause.getText().toString());
        assertFalse(capture.isEnabled() || sound.isEnabled());
        // The position must stay the same across 3 s of looper time while paused.
        int position = presenter(activity).getCurrentPosition();
        idle(3000);
        assertEquals(position, presenter(activity).getCurrentPosition());

        // The second click resumes playback and re-enables both buttons. Sound then toggles its
        // selected state on each click.
        pause.performClick();
        assertEquals("播放", pause.getText().toString());
        assertTrue(capture.isEnabled() && sound.isEnabled());
        sound.performClick();
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(sound.isSelected());
    }

    @Test
    public void beforeThePlayerIsReadySoundAndCaptureDoNothing() throws Exception {
        // No idle here, so the player is not ready. The clicks must neither select sound nor add a
        // media file.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent(record(60000))).setup().get();
        int files = HiMediaManager.getInstance().getMediaFiles().size();
        activity.findViewById(R.id.player_action_sound_button).performClick();
        activity.findViewById(R.id.player_action_capture_button).performClick();
        assertFalse(activity.findViewById(R.id.player_action_sound_button).isSelected());
        assertEquals(files, HiMediaManager.getInstance().getMediaFiles().size());
    }

    @Test
    public void missingFileClosesWithTheErrorCode() throws Exception {
        // For a path that does not exist, the activity finishes at once, and the toast shows a
        // fixed prefix plus LocalFilePlayer.ERROR_OPEN_FILE.
        VideoPlayActivity activity = play("/nonexistent/VID_0.rec");
        assertTrue(activity.isFinishing());
        View toast = ShadowToast.getLatestToast().getView();
        String text = ((TextView) toast.findViewById(android.R.id.message)).getText().toString();
        assertEquals("播放失败，错误码：" + LocalFilePlayer.ERROR_OPEN_FILE, text);
    }

    @Test
    public void pageCounterShowsInPortrait() throws Exception {
        // With one file open, the counter reads 1/1 and is visible in Robolectric's default
        // portrait orientation.
        TextView page = play(record(60000)).findViewById(R.id.image_page_text);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("1/1", page.getText().toString());
    }

    private static String record(long millis) throws Exception {
        // The length is part of the name, so clips of different lengths in one test do not
        // overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip" + millis + ".rec");
        LocalFilePlayer.writeRecording(file, millis);
        return file.getPath();
    }

    private static Intent intent(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(VideoPlayActivity.EXTRA_VIDEO_PATH, path);
    }

    private static VideoPlayActivity play(String path) {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent(path)).setup().get();
        idle(300);
        return activity;
    }

    private static VideoPlayContract.Presenter presenter(VideoPlayActivity activity) throws Exception {
        return (VideoPlayContract.Presenter) field(activity.findViewById(R.id.video_play_view), "presenter");
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses. The method is
     * public so FilesManagerActivityTest can read endText too.
     */
    public static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
