/*
 * Exercises the vmsphone plugin end to end. startApp boots MainActivity's Flutter engine, writes a
 * temporary platform document listing three cameras and their rights, signs in through the core
 * plugin's setHiAccount, and only then calls init on the vmsphone channel. Tests call
 * startPreviewByCameraResource as Dart would, build PreviewActivity themselves from the intent it
 * starts, and advance main-looper time by hand with idle, so delayed player steps run only when a
 * test idles. preview returns the current window of the shown page, and view and tap reach
 * controls that sit two levels above that window.
 */
package com.obvira.plugin.flutter_vmsphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ems.ent.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.obvira.plugin.flutter_vmsphone.preview.PreviewWindowView;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroup;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hik.common.hi.core.function.media.manager.HiMediaManager;
import hik.common.isms.player.bean.StreamType;
import hik.hui.tablayout.HuiTabLayoutView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class FlutterVmsphonePluginTest {
    private static final String CHANNEL = "plugins.flutter.isms/vmsphone";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DartExecutor dart;
    /**
     * Reassigned by each preview call, so lifecycle steps in a test act on the most recently
     * opened activity.
     */
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    @Before
    public void startApp() throws Exception {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // c1 has only the playback right, c2 has audioRecv and playback, and c3 has no rights; c9
        // is absent from the document and serves the failure test.
        File document = folder.newFile("platform.json");
        Files.write(document.toPath(), ("{\"services\":[],\"products\":[],\"cameras\":["
                + "{\"indexCode\":\"c1\",\"name\":\"大门\",\"rights\":[\"playback\"]},"
                + "{\"indexCode\":\"c2\",\"name\":\"大厅\",\"rights\":[\"audioRecv\",\"playback\"]},"
                + "{\"indexCode\":\"c3\",\"name\":\"后院\",\"rights\":[]}]}").getBytes(StandardCharsets.UTF_8));
        Map<String, Object> account = new HashMap<>();
        // The core address is the file URI of this document, so the camera list and rights are
        // read from it.
        account.put("coreAddress", document.toURI().toString());
        account.put("CTGT", "TGT-1");
        account.put("platformAddress", "http://127.0.0.1:8080");
        account.put("accountName", "demo");
        // The account must be set before init and before any preview, because the plugin reads the
        // platform through it.
        dart.call("plugins.flutter.isms.hik/flutter_core", "setHiAccount", account);
        dart.call(CHANNEL, "init", null);
    }

    /** Starts the preview of these cameras ("indexCode:name") as Dart does and launches the activity it starts. */
    private PreviewWindowView preview(int initIndex, String... cameras) {
        List<Object> cameraInfoList = new ArrayList<>();
        for (String camera : cameras) {
            Map<String, Object> info = new HashMap<>();
            // Each "indexCode:name" string is split at its first colon; anything after a second
            // colon would be dropped.
            info.put("indexCode", camera.split(":")[0]);
            info.put("name", camera.split(":")[1]);
            cameraInfoList.add(info);
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cameraInfoList", cameraInfoList);
        arguments.put("sourceName", "园区");
        arguments.put("initIndex", initIndex);
        dart.call(CHANNEL, "startPreviewByCameraResource", arguments);
        // Robolectric records a started activity instead of launching it, so the test picks up the
        // intent and builds PreviewActivity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        activity = controller.get();
        // One second of looper time lets the delayed play start before the window is inspected.
        idle(1000);
        // Only the resumed fragment is the page on screen; its WindowGroup adapter gives the
        // window currently shown.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) {
                WindowGroup group = page.getView().findViewById(R.id.window_group);
                return (PreviewWindowView) group.getWindowGroupAdapter().getCurrentItemView();
            }
        }
        // Reached only when no fragment is resumed after setup.
        throw new AssertionError("no page shown");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(PreviewWindowView window, int id) {
        // The controls live in the window's grandparent layout rather than in the window itself,
        // so lookups go up two levels.
        return ((View) window.getParent().getParent()).findViewById(id);
    }

    private void tap(PreviewWindowView window, int id) {
        view(window, id).performClick();
        // idle(0) runs the tasks already due, so work posted by the click finishes before the test
        // asserts.
        idle(0);
    }

    private static int mediaCount() {
        return HiMediaManager.getInstance().getMediaFiles().size();
    }

    @Test
    public void initInstallsTheRxErrorHandlerLast() {
        // assertSame checks that the handler installed after startApp's init is the plugin's own
        // INSTANCE, not one replaced by later setup.
        assertSame(FlutterVmsphonePlugin.RxErrorHandler.INSTANCE, RxJavaPlugins.getErrorHandler());
    }

    @Test
    public void initAndBothStartsReplyToDart() {
        // A second init still replies, and both starts accept an empty camera list with startTime
        // "0".
        assertEquals("success null", dart.call(CHANNEL, "init", null).get());
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cameraInfoList", new ArrayList<>());
        arguments.put("startTime", "0");
        assertEquals("success null", dart.call(CHANNEL, "startPreviewByCameraResource", arguments).get());
        assertEquals("success null", dart.call(CHANNEL, "startPlaybackByCameraResource", arguments).get());
    }

    @Test
    public void previewShowsTheCamerasPlaysCapturesAndRecords() {
        // initIndex 1 selects the second camera, so tab 1 is selected and the window plays c2,
        // whose name is on tab 1.
        PreviewWindowView window = preview(1, "c1:大门", "c2:大厅", "c3:后院");
        TabLayout tabs = ((HuiTabLayoutView) activity.findViewById(R.id.video_play_tabLayout)).getTabLayout();
        assertEquals(3, tabs.getTabCount());
        assertEquals("后院", tabs.getTabAt(2).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("大厅", window.getPlayCameraName());
        assertEquals(3, window.getPlayerStatus());

        // A capture adds one media file and a finished recording adds one more, so counts are
        // taken relative to the starting count.
        int files = mediaCount();
        tap(window, R.id.isms_video_preview_capture_view);
        assertEquals(files + 1, mediaCount());
        tap(window, R.id.isms_video_preview_record_view);
        // Seventy-five one-second idles advance the recording timer, and 75 s is shown as 01:15.
        for (int second = 0; second < 75; second++) {
            idle(1000);
        }
        TextView flag = window.findViewById(R.id.record_flag_image);
        assertEquals("01:15", flag.getText().toString());
        // Stopping the recording hides the timer flag and stores the file.
        tap(window, R.id.isms_video_preview_record_view);
        assertEquals(View.GONE, flag.getVisibility());
        assertEquals(files + 2, mediaCount());
    }

    @Test
    public void errorTextsAndStreamNames() {
        // The text depends on the cloud flag and the code. A code with no entry yields the generic
        // text with the code in parentheses, as 12345678 shows.
        assertEquals("未查到录像", ErrorTextProvider.getErrorText(false, 63963144));
        assertEquals("未查到录像", ErrorTextProvider.getErrorText(true, 63963153, 0));
        assertEquals("监控点不存在", ErrorTextProvider.getErrorText(false, ErrorTextProvider.ERROR_CAMERA_NOT_FOUND));
        // In the three-argument form the second code can pick a specific text: 5 with 467459 gives
        // the licence-limit text, while 5 with 0 on a cloud device falls back to the generic cloud
        // text.
        assertEquals("预览路数已达授权上限", ErrorTextProvider.getErrorText(false, 5, 467459));
        assertEquals("播放失败（错误码：12345678）", ErrorTextProvider.getErrorText(false, 12345678));
        assertEquals("云设备播放失败（错误码：5）", ErrorTextProvider.getErrorText(true, 5, 0));
        assertEquals("高清", ErrorTextProvider.getStreamName(StreamType.MAIN_STREAM_HIGH));
        assertEquals("标清", ErrorTextProvider.getQualityText(StreamType.SUB_STREAM_STANDARD));
        assertEquals("流畅", ErrorTextProvider.getStreamName(StreamType.SUB_STREAM_LOW));
    }

    @Test
    public void aCameraThePlatformLacksFailsWithItsHintAndErrorNote() {
        // c9 is not in the platform document, so the start fails: capture is disabled while the
        // way to playback stays enabled.
        PreviewWindowView window = preview(0, "c9:仓库");
        assertEquals(4, window.getPlayerStatus());
        assertEquals("连接设备失败", ((TextView) window.findViewById(R.id.player_hint_text)).getText().toString());
        assertFalse(view(window, R.id.isms_video_preview_capture_view).isEnabled());
        assertTrue(view(window, R.id.isms_video_preview_goto_playback).isEnabled());
        // Refresh sets status 2 immediately, and after 500 ms the retry fails again with status 4.
        window.findViewById(R.id.player_refresh_video_image).performClick();
        assertEquals(2, window.getPlayerStatus());
        idle(500);
        assertEquals(4, window.getPlayerStatus());
        // Help opens a note naming the camera-not-found reason; back removes the note without
        // finishing the activity.
        window.findViewById(R.id.player_error_help).performClick();
        idle(500);
        TextView note = activity.findViewById(R.id.error_note_text);
        assertEquals("监控点不存在", note.getText().toString());
        activity.onBackPressed();
        idle(500);
        assertEquals(null, activity.findViewById(R.id.error_note_text));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void voiceNeedsPlayingAndTheAudioRight() {
        // c3 lacks the audioRecv right, so the voice tap only shows a toast and the button stays
        // unselected.
        PreviewWindowView window = preview(0, "c3:后院");
        window.performClick();
        tap(window, R.id.isms_video_preview_voice_view);
        assertEquals("暂无权限", toastText());
        assertFalse(view(window, R.id.isms_video_preview_voice_view).isSelected());

        // c2 has audioRecv, so voice turns on. Pausing the activity then changes the status to 5
        // and disables voice and the way to playback.
        window = preview(0, "c2:大厅");
        window.performClick();
        tap(window, R.id.isms_video_preview_voice_view);
        assertTrue(view(window, R.id.isms_video_preview_voice_view).isSelected());
        controller.pause();
        assertEquals(5, window.getPlayerStatus());
        assertFalse(view(window, R.id.isms_video_preview_voice_view).isEnabled());
        assertFalse(view(window, R.id.isms_video_preview_goto_playback).isEnabled());
    }

    @Test
    public void aPreviewPausedBeforeItsDelayedPlayPlaysOnlyOnceResumed() {
        PreviewWindowView window = preview(0, "c1:大门");
        // Pausing before the delayed play is due must keep it from playing while paused; the play
        // happens only after the final resume.
        controller.pause().resume().pause();
        idle(1000);
        assertEquals(5, window.getPlayerStatus());
        controller.resume();
        idle(1000);
        assertEquals(3, window.getPlayerStatus());
    }

    @Test
    public void trafficReadoutAddsEachSecondsStreamAndSwitchingNamesTheQuality() throws Exception {
        PreviewWindowView window = preview(0, "c1:大门");
        // The readout reads "<rate> <total>", where the total carries a KB or MB suffix.
        TextView readout = (TextView) view(window, R.id.isms_video_preview_network_speed);
        // Two seconds give a baseline total; one more second adds exactly one second's stream,
        // shown as 96.0KB/s and 96 more KB.
        idle(2000);
        double total = totalKilobytes(readout);
        idle(1000);
        assertTrue(readout.getText().toString().startsWith("96.0KB/s"));
        assertEquals(total + 96, totalKilobytes(readout), 0.01);

        window.performClick();
        tap(window, R.id.isms_video_preview_swap_stream_view);
        tap(window, R.id.quality_high_layout);
        Thread.sleep(1500); // the switch runs on a worker thread after a second
        // Once the worker has finished, idling runs the result it posted to the main thread, which
        // sets the hint.
        idle(500);
        assertEquals("已切换至高清", ((TextView) window.findViewById(R.id.isms_video_stream_state_hint_view)).getText().toString());
        idle(2000);
        // After switching to high quality, each second's stream is 256.0KB/s.
        assertTrue(readout.getText().toString().startsWith("256.0KB/s"));
    }

    @Test
    public void theQualityMenuShowsAndHidesTheFluentRowWithTheOthers() {
        PreviewWindowView window = preview(0, "c1:大门");
        window.performClick();
        tap(window, R.id.isms_video_preview_swap_stream_view);
        // The stream button toggles the quality menu, and the fluent row shows and hides together
        // with the other rows.
        assertEquals(View.VISIBLE, view(window, R.id.quality_fluent_layout).getVisibility());
        tap(window, R.id.isms_video_preview_swap_stream_view);
        assertEquals(View.GONE, view(window, R.id.quality_fluent_layout).getVisibility());
    }

    private static double totalKilobytes(TextView readout) {
        String total = readout.getText().toString().split("\\s+")[1];
        // The unit is assumed to be two letters: "96.0KB" gives 96.0, and "1.5MB" gives 1.5 × 1024
        // = 1536.0.
        return Double.parseDouble(total.substring(0, total.length() - 2)) * (total.endsWith("MB") ? 1024 : 1);
    }

    /** The text of the newest toast (blankj shows it in a view of its own). */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        // The loop descends through the last child at each level until it reaches a TextView, so
        // it relies on the toast's last child along that path being the text.
        while (!(view instanceof TextView)) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return ((TextView) view).getText().toString();
    }
}
