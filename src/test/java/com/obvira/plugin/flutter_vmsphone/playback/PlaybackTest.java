/*
 * Tests the playback screen. The platform document built from CAMERAS gives each camera's daily
 * recording segments per record location, and the account's core address points at that file. open
 * sends startPlaybackByCameraResource with start and end as today's epoch milliseconds, then
 * builds PlaybackActivity from the intent it started; play also idles two seconds so the delayed
 * start has run. Assertions read the timeline through its content description, "cursor time |
 * segments", and comparing those strings works because the times are zero-padded HH:mm:ss.
 */
package com.obvira.plugin.flutter_vmsphone.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ems.ent.MainActivity;
import com.obvira.plugin.flutter_vmsphone.PlaybackActivity;
import com.obvira.plugin.flutter_vmsphone.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /** Daily recordings of the document's cameras, per record location. */
    private static final String CAMERAS = "["
            + "{'indexCode':'gate','name':'大门','records':{'0':[{'begin':'09:00:00','end':'10:20:00'},{'begin':'10:25:00','end':'11:30:00'}]}},"
            + "{'indexCode':'day','name':'全天','records':{'0':[{'begin':'00:00:00','end':'23:59:59'}]}},"
            + "{'indexCode':'store','name':'仓库','records':{'0':[],'1':[{'begin':'07:00:00','end':'12:00:00'}]}},"
            + "{'indexCode':'all','name':'全部','records':{'1':[{'begin':'09:00:00','end':'12:00:00'}],'6':[{'begin':'09:00:00','end':'12:00:00'}],'2':[{'begin':'09:00:00','end':'12:00:00'}]}}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DartExecutor dart;

    @Before
    public void signInWithAPlatformDocument() throws Exception {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        File document = folder.newFile("platform.json");
        // org.json accepts the single-quoted CAMERAS text and writes it back out as standard JSON.
        Files.write(document.toPath(), new JSONObject().put("cameras", new JSONArray(CAMERAS)).toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> account = new HashMap<>();
        account.put("coreAddress", "file:" + document.getPath());
        account.put("CTGT", "TGT-1");
        dart.call("plugins.flutter.isms.hik/flutter_core", "setHiAccount", account);
    }

    private Activity play(String indexCode, String recLocations, String start, String end) {
        Activity activity = open(indexCode, recLocations, start, end).get();
        idle(2000);
        return activity;
    }

    /** Dart asks for playback of the camera from start to end (HH:mm of today); the screen opens as Android would. */
    private ActivityController<PlaybackActivity> open(String indexCode, String recLocations, String start, String end) {
        Map<String, Object> camera = new HashMap<>();
        // The name is the indexCode, and the source name becomes "<indexCode> 回放", which the first
        // test finds on screen.
        camera.put("name", indexCode);
        camera.put("indexCode", indexCode);
        camera.put("decodeTag", "hikvision");
        // Several record locations are joined with an underscore, as in "0_1".
        camera.put("recLocations", recLocations);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cameraInfoList", new ArrayList<>(Collections.singletonList(camera)));
        arguments.put("sourceName", indexCode + " 回放");
        arguments.put("startTime", today(start));
        arguments.put("endTime", today(end));
        dart.call("plugins.flutter.isms/vmsphone", "startPlaybackByCameraResource", arguments);
        return Robolectric.buildActivity(PlaybackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /**
     * The hour and minute are set on the current day, with seconds and milliseconds cleared:
     * "10:30" gives hour 10 from substring(0,2) and minute 30 from substring(3), so the input must
     * be HH:mm.
     */
    private static String today(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The timeline's text: cursor time | segments. */
    private static String timeline(Activity activity) {
        // String.valueOf turns a missing description into "null" instead of throwing.
        return String.valueOf(activity.findViewById(R.id.player_time_bar).getContentDescription());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A view that is not visible hides its whole subtree; otherwise the search recurses until some
     * TextView's text matches exactly.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger dragged across the timeline by a share of its width (to the left moves time on). */
    private static void drag(Activity activity, float share) {
        View timeBar = activity.findViewById(R.id.player_time_bar);
        // The drag starts at the bar's middle; a positive share moves right, which moves time
        // back, and a negative share moves time on.
        float x = timeBar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + share * timeBar.getWidth(), 10, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + share * timeBar.getWidth(), 10, 0));
        idle(2000);
    }

    @Test
    public void playsTheRangeFromTheChannelWithItsRecordingsOnTheTimeline() {
        Activity activity = play("gate", "0", "10:00", "10:30");
        assertTrue(shows(activity.getWindow().getDecorView(), "gate 回放"));
        String first = timeline(activity);
        // The cursor sits within seconds of 10:00. The second segment appears cut at 10:45,
        // fifteen minutes past the requested end.
        assertTrue(first, first.matches("10:00:0\\d \\| 09:00:00-10:20:00, 10:25:00-10:45:00"));
        assertTrue(activity.findViewById(R.id.player_action_capture_button).isEnabled());
        idle(2000);
        // The later cursor time sorts after the first one as a string.
        assertTrue(timeline(activity).compareTo(first) > 0);
    }

    @Test
    public void aPlaybackLeftBeforeItsDelayedStartPlaysNothing() {
        // The test passes if idling after destroy runs the delayed start without error.
        open("gate", "0", "10:00", "10:30").pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void aPlaybackStoppedBeforeItsDelayedStartPlaysOnlyOnceResumed() {
        ActivityController<PlaybackActivity> controller = open("gate", "0", "10:00", "10:30").pause().stop();
        idle(2000);
        // The delayed start must not play while the activity is stopped; capture becomes enabled
        // only after restart and resume.
        assertFalse(controller.get().findViewById(R.id.player_action_capture_button).isEnabled());
        controller.restart().resume();
        idle(2000);
        assertTrue(controller.get().findViewById(R.id.player_action_capture_button).isEnabled());
    }

    @Test
    public void theTimelineKeepsMovingWhenItsControlsAreAttachedAgain() {
        Activity activity = play("gate", "0", "10:00", "10:30");
        View controls = activity.findViewById(R.id.playback_control_view);
        ViewGroup parent = (ViewGroup) controls.getParent();
        int index = parent.indexOfChild(controls);
        // Removing and re-adding the controls at the same index detaches and reattaches them; the
        // timeline must keep advancing afterwards.
        parent.removeView(controls);
        parent.addView(controls, index);
        String before = timeline(activity);
        idle(2000);
        assertTrue(timeline(activity).compareTo(before) > 0);
    }

    @Test
    public void rangeEndIsCappedAtTheEndOfTheStartDay() {
        // 23:50 plus the fifteen-minute margin would cross midnight, so the segment stays at
        // 23:59:59.
        assertTrue(timeline(play("day", "0", "23:00", "23:50")).matches("23:00:0\\d \\| 00:00:00-23:59:59"));
    }

    @Test
    public void withSeveralRecordLocationsANoRecordFailureRetriesAtLocationOneOnly() {
        // store has no segments at location 0 and one at location 1. With "0_1", the no-record
        // failure retries location 1 and shows 07:00 cut at 10:45.
        assertTrue(timeline(play("store", "0_1", "10:00", "10:30")).endsWith("| 07:00:00-10:45:00"));

        // With location 0 alone there is nothing to retry, so the hint shows the no-record text
        // and capture stays disabled.
        Activity single = play("store", "0", "10:00", "10:30");
        assertEquals("未查到录像", text(single, R.id.player_hint_text));
        assertFalse(single.findViewById(R.id.player_action_capture_button).isEnabled());
    }

    @Test
    public void dragEndBeforeTheFirstSegmentSeeksToItsBeginAndPastTheLastEndFindsNoRecord() {
        Activity activity = play("gate", "0", "10:00", "10:30");
        // Dragging three quarters of the width to the right ends before the first segment, so the
        // cursor jumps to its 09:00:00 begin.
        drag(activity, 0.75f);
        assertTrue(timeline(activity).startsWith("09:00:0"));

        // Dragging a full width to the left lands past the last segment's end, which shows the
        // no-later-recording toast and leaves the cursor where it was.
        drag(activity, -1f);
        assertTrue(shows(ShadowToast.getLatestToast().getView(), "该时间之后无录像"));
        assertTrue(timeline(activity).startsWith("09:00:0"));
    }

    @Test
    public void recordPositionsAreNamedByTheirStorage() {
        // Camera "all" has the same segment at locations 1, 6 and 2, so only the storage label
        // differs between the three cases.
        assertEquals("设备存储", text(play("all", "1", "10:00", "10:30"), R.id.storage_text));
        assertEquals("云存储", text(play("all", "6", "10:00", "10:30"), R.id.storage_text));
        assertEquals("中心存储", text(play("all", "2", "10:00", "10:30"), R.id.storage_text));
    }
}
