/*
 * Runs the file manager end to end. It seeds the media store with one picture and one 12-second
 * recording, opens the file list, taps the recording to play it, captures a frame during playback,
 * and lets the clip run out. Both activities share HiMediaManager, so a capture made while playing
 * appears as a new row in the list the test still holds. Time moves only through idle(), which
 * advances the main looper's clock.
 */
package hik.bussiness.isms.filemanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import hik.bussiness.isms.filemanager.R;
import hik.bussiness.isms.filemanager.video.VideoPlayActivity;
import hik.bussiness.isms.filemanager.video.VideoPlayViewTest;
import hik.common.hi.core.function.media.entity.HiPictureData;
import hik.common.hi.core.function.media.manager.HiMediaManager;

@RunWith(RobolectricTestRunner.class)
public class FilesManagerActivityTest {

    @Test
    public void listsFilesNewestFirstAndPlaysRecordingToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both initialisations must happen before anything is saved or any activity is built.
        Utils.init(app);
        HiMediaManager.getInstance().init(app);
        HiMediaManager.getInstance().savePicture(new HiPictureData(new byte[] {1, 2, 3}, 3, 8, 8));
        String video = HiMediaManager.getInstance().saveVideo(12000).getFilePath();
        FilesManagerActivity files = Robolectric.buildActivity(FilesManagerActivity.class).setup().get();
        ListView list = files.findViewById(R.id.filemanager_file_list);
        // Two rows, with the recording first because it was saved after the picture.
        assertEquals(2, list.getChildCount());
        assertEquals("录像", ((TextView) list.getChildAt(0).findViewById(R.id.filemanager_file_type)).getText().toString());

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(video, intent.getStringExtra(VideoPlayActivity.EXTRA_VIDEO_PATH));
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // 300 ms lets the player open the file and report its 12000 ms length, shown as 00:00:12.
        idle(300);
        assertEquals("00:00:12", VideoPlayViewTest.field(play.findViewById(R.id.hui_seek_bar), "endText"));

        play.findViewById(R.id.player_action_capture_button).performClick();
        // idle(0) runs pending tasks without advancing the clock. The capture adds a third file,
        // and the counter shows this file's place among the three.
        idle(0);
        assertEquals(3, list.getChildCount());
        assertEquals("2/3", ((TextView) play.findViewById(R.id.image_page_text)).getText().toString());

        // Playback time so far is 300 + 11500 = 11800 ms, short of 12000. Another 300 ms passes
        // the end, and the activity finishes itself.
        idle(11500);
        assertFalse(play.isFinishing());
        idle(300);
        assertTrue(play.isFinishing());
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
