/*
 * Shows one local recording full-screen. The launching intent supplies the file path, which
 * becomes a LocalPicture handed, together with the layout's VideoPlayView, to a new
 * VideoPlayPresenter. It also supplies the recording's place in its list, which goes to the view.
 */
package hik.bussiness.isms.filemanager.video;

import android.app.Activity;
import android.os.Bundle;

import hik.bussiness.isms.filemanager.R;
import hik.bussiness.isms.filemanager.data.bean.LocalPicture;

/**
 * 本地录像播放
 */
public class VideoPlayActivity extends Activity {

    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_CURRENT_INDEX = "current_index";
    public static final String EXTRA_TOTAL_COUNT = "total_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanager_activity_video_play);
        VideoPlayView playView = (VideoPlayView) findViewById(R.id.video_play_view);
        // The presenter registers itself with the view before the view attaches and starts it.
        new VideoPlayPresenter(playView, new LocalPicture(getIntent().getStringExtra(EXTRA_VIDEO_PATH), true));
        // Both numbers default to 1 when the launcher leaves them out, so an intent carrying only
        // a path shows as 1 of 1.
        playView.setPageInfo(getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 1), getIntent().getIntExtra(EXTRA_TOTAL_COUNT, 1));
    }
}
