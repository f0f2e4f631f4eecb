// Stand-in for the VMS logic library's playback presenter (hik.common.isms.vmslogic.player): recordings of the platform document's cameras.
package hik.common.isms.vmslogic.player;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.videogo.util.DateTimeUtil;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.player.ISMSPlayerCallback;
import hik.common.isms.player.bean.PlaybackSpeed;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.RecordParam;
import hik.common.isms.vmslogic.data.bean.RecordQueryCondition;
import hik.common.isms.vmslogic.data.bean.RecordSegment;

/**
 * Playback of one window. A camera entry's {@code "records"} maps each record location
 * ("0" center, "1" device, "6" cloud) to the daily recordings ({@code {"begin":"08:00:00",
 * "end":"12:00:00"}}, repeated every day). A query answers the asked range with the segments
 * in it; playback runs from the seek position and finishes at the end of the last segment.
 */
public class PlaybackWindowPresenter extends VideoWindowPresenter implements PlaybackWindowContract.Presenter {

    /** No recording in the asked range. */
    static final int ERROR_NO_RECORD = 63963144;

    private final MutableLiveData<RecordQueryCondition> queryConditionData = new MutableLiveData<>();
    private final MutableLiveData<RecordParam> recordParamData = new MutableLiveData<>();
    private CaptureInfoCallback captureInfoCallback;
    private int recordPos;
    private long rangeBegin;
    private long rangeEnd;
    private long seekPosition;
    /** Playback position when playing started or was last frozen. */
    private long position = -1;
    private long positionSinceMillis = -1;
    private long playEnd;
    private boolean paused;

    public PlaybackWindowPresenter(PlaybackWindowContract.PlaybackView view) {
        playCondition = new CameraPlayCondition(false);
        view.setPresenter(this);
    }

    @Override
    public void setCaptureInfoCallback(CaptureInfoCallback callback) {
        this.captureInfoCallback = callback;
    }

    @Override
    public String getPlayInfo(int key) {
        return playInfo(key);
    }

    @Override
    public LiveData<ISMSState> getStateData() {
        return stateData;
    }

    @Override
    public LiveData<RecordQueryCondition> getQueryConditionData() {
        return queryConditionData;
    }

    @Override
    public LiveData<RecordParam> getRecordParamData() {
        return recordParamData;
    }

    @Override
    public int getPlayerStatus() {
        return playerStatus;
    }

    @Override
    public int getPlayType() {
        return fetchType();
    }

    @Override
    public int getPlaybackSpeed() {
        return PlaybackSpeed.NORMAL;
    }

    @Override
    public boolean isControlSupported(String controlType) {
        return hasRight(controlType);
    }

    @Override
    public void setPlayCondition(CameraPlayCondition condition) {
        playCondition = condition;
    }

    @Override
    public void startPlayback(String indexCode) {
        long now = System.currentTimeMillis();
        long dayBegin = DateTimeUtil.beginDate(new Date(now)).getTime();
        query(indexCode, null, dayBegin, TimeUtils.getDayEnd(now), dayBegin);
    }

    @Override
    public void startPlayback(String indexCode, String recLocations, long begin, long end, long seekMs) {
        query(indexCode, recLocations, begin, end, seekMs);
    }

    @Override
    public void startPlayback(String recordPos, Long begin, Long end, @Nullable Long seekPos) {
        query(indexCode, recordPos, begin, end, seekPos == null ? begin : seekPos);
    }

    private void query(final String indexCode, @Nullable final String recLocations, final long begin,
                       final long end, final long seek) {
        halt(PlayerStatus.LOADING);
        paused = false;
        this.indexCode = indexCode;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connect(indexCode)) {
                    return;
                }
                List<String> locations = recordLocations();
                recordPos = TextUtils.isEmpty(recLocations) ? (locations.isEmpty() ? 0 : Integer.parseInt(locations.get(0)))
                        : Integer.parseInt(recLocations.split("_")[0]);
                rangeBegin = begin;
                rangeEnd = end;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(begin);
                queryConditionData.setValue(new RecordQueryCondition(calendar, recordPos, locations));
                LinkedList<RecordSegment> segments = segments(recordPos, begin, end);
                recordParamData.setValue(new RecordParam(segments));
                if (segments.isEmpty()) {
                    fail(ERROR_NO_RECORD, 0);
                    return;
                }
                playEnd = TimeUtils.toMillis(segments.getLast().getEndTime());
                seekPosition = Math.max(seek, TimeUtils.toMillis(segments.getFirst().getBeginTime()));
                play(seekPosition, 0);
            }
        }, CONNECT_MILLIS);
    }

    private List<String> recordLocations() {
        List<String> locations = new ArrayList<>();
        JSONObject records = camera.optJSONObject("records");
        if (records != null) {
            for (Iterator<String> keys = records.keys(); keys.hasNext(); ) {
                locations.add(keys.next());
            }
        }
        return locations;
    }

    /**
     * The daily recordings at the location, clipped to [begin, end].
     */
    private LinkedList<RecordSegment> segments(int location, long begin, long end) {
        LinkedList<RecordSegment> segments = new LinkedList<>();
        JSONObject records = camera.optJSONObject("records");
        JSONArray daily = records == null ? null : records.optJSONArray(String.valueOf(location));
        if (daily == null) {
            return segments;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(DateTimeUtil.beginDate(new Date(begin)));
        for (; day.getTimeInMillis() <= end; day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (int i = 0; i < daily.length(); i++) {
                JSONObject record = daily.optJSONObject(i);
                long from = Math.max(begin, day.getTimeInMillis() + secondsOfDay(record.optString("begin")) * 1000);
                long to = Math.min(end, day.getTimeInMillis() + secondsOfDay(record.optString("end")) * 1000);
                if (from < to) {
                    segments.add(new RecordSegment(TimeUtils.toPlatformTime(from), TimeUtils.toPlatformTime(to)));
                }
            }
        }
        return segments;
    }

    private static long secondsOfDay(String time) {
        List<String> parts = Arrays.asList(time.split(":"));
        long seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * (long) Math.pow(60, 3 - parts.size());
    }

    private void play(long from, int extraCode) {
        position = from;
        positionSinceMillis = SystemClock.uptimeMillis();
        succeed(extraCode);
        scheduleFinish();
    }

    private void scheduleFinish() {
        mainHandler.removeCallbacks(finishRunnable);
        mainHandler.postDelayed(finishRunnable, Math.max(0, playEnd - getSystemTime()));
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            position = playEnd;
            halt(PlayerStatus.STOPPED);
            stateData.setValue(new ISMSState(ISMSPlayerCallback.Status.FINISH, 0, 0, 0));
        }
    };

    @Override
    public void replay() {
        if (indexCode != null) {
            query(indexCode, String.valueOf(recordPos), rangeBegin, rangeEnd, seekPosition);
        }
    }

    @Override
    public boolean seekTo(long time) {
        if (playerStatus != PlayerStatus.PLAYING || time < rangeBegin || time >= playEnd) {
            return false;
        }
        paused = false;
        mainHandler.removeCallbacks(finishRunnable);
        play(time, 1);
        return true;
    }

    @Override
    public void stop() {
        stopLocalRecord();
        halt(PlayerStatus.STOPPED);
    }

    @Override
    public void release() {
        stop();
        halt(PlayerStatus.IDLE);
        resetTraffic();
        camera = null;
        position = -1;
    }

    @Override
    public HiMediaFile capture(Context context) {
        HiMediaFile file = saveCapture();
        if (file != null && captureInfoCallback != null) {
            captureInfoCallback.onCaptureInfo(cameraInfo());
        }
        return file;
    }

    @Override
    public boolean startLocalRecord(Context context) {
        return !paused && startRecord(context);
    }

    @Override
    public void stopLocalRecord() {
        stopRecord();
    }

    @Override
    public boolean pause() {
        if (playerStatus != PlayerStatus.PLAYING || paused) {
            return false;
        }
        position = getSystemTime();
        paused = true;
        setTrafficCounting(false);
        mainHandler.removeCallbacks(finishRunnable);
        return true;
    }

    @Override
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        positionSinceMillis = SystemClock.uptimeMillis();
        setTrafficCounting(true);
        scheduleFinish();
    }

    @Override
    public boolean enableSound(boolean enable) {
        return enable && playerStatus == PlayerStatus.PLAYING && !paused;
    }

    @Override
    public long getSystemTime() {
        if (position < 0) {
            return -1;
        }
        if (paused || playerStatus != PlayerStatus.PLAYING) {
            return position;
        }
        return Math.min(playEnd, position + SystemClock.uptimeMillis() - positionSinceMillis);
    }
}
