/*
 * Lists the captured pictures and recordings that HiMediaManager reports, newest first, and opens
 * a recording in VideoPlayActivity when its row is tapped. loadFiles rebuilds the shared pictures
 * list and notifies the adapter, which reads that same list for every row. The list must therefore
 * change only together with notifyDataSetChanged. It runs once in onCreate and again on every
 * local ACTION_REFRESH broadcast; the receiver is registered in onCreate and removed in onDestroy.
 */
package hik.bussiness.isms.filemanager.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hik.bussiness.isms.filemanager.R;
import hik.bussiness.isms.filemanager.data.bean.LocalPicture;
import hik.bussiness.isms.filemanager.video.VideoPlayActivity;
import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.hi.core.function.media.manager.HiMediaManager;
import hik.common.isms.basic.widget.IsmsCommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片/录像：本地抓拍的图片和录像，最新的在前
 */
public class FilesManagerActivity extends Activity {

    /** Sent when a capture adds a file, e.g. from the local video player. */
    public static final String ACTION_REFRESH = "isms_file_add_and_refresh_data_broadcast";

    /**
     * Owned by the activity and read by position in FileAdapter and openFile, so a position stays
     * valid only until the next loadFiles.
     */
    private final List<LocalPicture> pictures = new ArrayList<>();
    private FileAdapter adapter;
    /**
     * Any ACTION_REFRESH broadcast reloads the whole list rather than inserting the single new
     * file.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFiles();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanager_activity_files_manager);

        IsmsCommonTitleBar titleBar = (IsmsCommonTitleBar) findViewById(R.id.filemanager_title_bar);
        titleBar.setTitleTextStr(getString(R.string.filemanager_title));
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.filemanager_file_list);
        // ListView shows this view automatically whenever the adapter's count is 0.
        listView.setEmptyView(findViewById(R.id.filemanager_empty_view));
        adapter = new FileAdapter();
        listView.setAdapter(adapter);

        // Local broadcasts reach only receivers inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        loadFiles();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no later refresh touches the adapter of a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void loadFiles() {
        // Fetched again on every load, then turned into LocalPicture objects so the rest of the
        // class depends only on that type.
        List<HiMediaFile> files = HiMediaManager.getInstance().getMediaFiles();
        Collections.sort(files, new Comparator<HiMediaFile>() {
            @Override
            public int compare(HiMediaFile file1, HiMediaFile file2) {
                // Arguments are swapped to sort by createTime descending, newest first;
                // Long.compare avoids the overflow that casting a long difference to int could
                // cause.
                return Long.compare(file2.getCreateTime(), file1.getCreateTime());
            }
        });
        // Cleared and refilled in place because the adapter keeps no copy; ListView throws if the
        // count changes without a following notifyDataSetChanged.
        pictures.clear();
        for (HiMediaFile file : files) {
            pictures.add(new LocalPicture(file.getFilePath(), file.isVideo()));
        }
        adapter.notifyDataSetChanged();
    }

    private void openFile(int position) {
        LocalPicture picture = pictures.get(position);
        // Only recordings open a player; pictures have no viewer here.
        if (!picture.isVideo()) {
            return;
        }
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_VIDEO_PATH, picture.getVideoPath());
        // The index is 1-based and counts every row, pictures included; for example, the third row
        // of ten sends 3 and 10.
        intent.putExtra(VideoPlayActivity.EXTRA_CURRENT_INDEX, position + 1);
        intent.putExtra(VideoPlayActivity.EXTRA_TOTAL_COUNT, pictures.size());
        startActivity(intent);
    }

    /**
     * Reads the activity's pictures list directly and never copies it, so a reload shows after
     * notifyDataSetChanged.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public LocalPicture getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a reused convertView keeps its old text, background and listener
            // until overwritten below, so every field must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filemanager_item_file, parent, false);
            }
            LocalPicture picture = getItem(position);
            TextView typeText = (TextView) convertView.findViewById(R.id.filemanager_file_type);
            typeText.setText(picture.isVideo() ? R.string.filemanager_type_video : R.string.filemanager_type_picture);
            typeText.setBackgroundResource(picture.isVideo() ? R.color.filemanager_type_video_bg : R.color.filemanager_type_picture_bg);
            ((TextView) convertView.findViewById(R.id.filemanager_file_name)).setText(new File(picture.getPath()).getName());
            // A new listener on each bind captures this row's position and replaces the one left
            // from the row's previous use.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(position);
                }
            });
            return convertView;
        }
    }
}
