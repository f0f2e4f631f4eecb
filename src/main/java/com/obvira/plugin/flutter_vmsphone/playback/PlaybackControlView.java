/*
 * Drives the playback control panel for one PlaybackWindowView. It mirrors the player's status
 * onto the capture, recording, date and storage controls, and keeps a TimeBarView showing the
 * recorded segments and the play position. setCurrentItemView binds the window and its callbacks;
 * from then on a LocalRecordTimer repeatedly runs progressUpdater to copy the player's system time
 * onto the bar. Drags on the bar pause that polling through the seeking flag, are clamped to the
 * loaded segments and end in a seekTo. Changing date or storage position, or seeking, while a
 * local recording runs first goes through a confirmation dialog that can stop the recording.
 */
package com.obvira.plugin.flutter_vmsphone.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cf.androidpickerlibrary.wheelview.WheelView;
import com.altelor.GLog;
import com.obvira.plugin.flutter_vmsphone.LocalRecordTimer;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.TimeBarView;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import hik.bussiness.isms.filemanager.manager.FilesManagerActivity;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.RecordParam;
import hik.common.isms.vmslogic.data.bean.RecordQueryCondition;
import hik.common.isms.vmslogic.data.bean.RecordSegment;
import hik.common.isms.vmslogic.data.bean.ResourceBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 回放控制界面：包括进度条、抓图、录像、回放类型等控制
 */

public class PlaybackControlView extends RelativeLayout implements View.OnClickListener {

    /**
     * Updated in place, never replaced, by progressUpdater, syncDateFromCondition and
     * loadSegments, so it always holds the last time pushed to the bar.
     */
    private Date currentDate = new Date();
    private TimeBarView timeBar;
    private Button captureButton;
    private Button editingButton;
    private PlaybackWindowView windowView;
    /**
     * Set true when a drag starts at status 3. While it is true, progressUpdater leaves the bar
     * alone, so the cursor does not jump back under the finger. It is cleared on seek completion,
     * in refreshControls at status 3, in resetControls, or when the drop is declined, finds no
     * segments or is past the last segment.
     */
    private boolean seeking = false;

    private ScrollView scrollView;
    private LinearLayout reloadLayout;
    private TextView dateButton, storageText;
    /**
     * The last non-empty segment list seen by loadSegments; onDragEnd reads its first and last
     * entries as the seekable range.
     */
    private LinkedList<RecordSegment> segmentList;
    /**
     * Outside observer of the bar: onTimeBarTouch fires with true on drag start and false on drag
     * end, onTimeBarMove during a drag, and onRecordStopped after the user confirms stopping a
     * recording, with the dialog's continue button as the view.
     */
    interface PlaybackControlListener {
        void onTimeBarTouch(boolean isStart, long time);

        void onTimeBarMove(long time);

        void onRecordStopped(View view);
    }

    private LocalRecordTimer progressTimer;
    private PlaybackControlListener listener;
    /**
     * Remembered so updateForScreenConfig can show reloadLayout again in portrait after landscape
     * hid it.
     */
    private boolean recordControlsVisible;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning here skips schedule, so the chain ends until the timer is resumed or
            // restarted.
            if (seeking) {
                return;
            }

            // A value of -1 or less means the window has no time to report, so the bar and
            // currentDate keep their last value but polling still continues.
            long timestamp = windowView.getSystemTime();
            if (timestamp > -1) {
                currentDate.setTime(timestamp);
                timeBar.setCurrentTime(timestamp);
            }
            progressTimer.schedule(600);
        }
    };

    /**
     * Cycles the timer with pause then resume; it is only ever posted through
     * scheduleDelayedResume, 1500 ms after a seek or recovery ends.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            progressTimer.pause();
            progressTimer.resume();
        }
    };

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.isms_playback_control_view);
        // The styled attributes are released without being read; only the inflated layout
        // configures this view.
        typedArray.recycle();

        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.vmsphone_layout_multi_playback_control_content, this);

        scrollView = findViewById(R.id.playback_scroll_view);
        timeBar = findViewById(R.id.player_time_bar);
        captureButton = findViewById(R.id.player_action_capture_button);
        editingButton = findViewById(R.id.player_action_editing_button);
        reloadLayout = findViewById(R.id.reload_layout);
        dateButton = findViewById(R.id.date_button);
        storageText = findViewById(R.id.storage_text);
        picLayout = findViewById(R.id.isms_video_pic_layout);

        captureButton.setOnClickListener(this);
        editingButton.setOnClickListener(this);
        storageText.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);

        // Until a window is bound, the bar shows the device's current time.
        timeBar.setCurrentTime(Calendar.getInstance().getTimeInMillis());
        timeBar.setTimeBarCallback(timeBarListener);
        dateButton.setText(R.string.vmsphone_record_date);

        // The timer is bound to this view; onDetachedFromWindow replaces it, so other code must
        // always go through the field and never keep a copy.
        progressTimer = new LocalRecordTimer(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons from the player_ and land_ id sets are routed to the same actions.
        if (id == R.id.player_action_capture_button ||
                id == R.id.land_action_capture_button) {
            capture();
        } else if (id == R.id.player_action_editing_button ||
                id == R.id.land_action_editing_button) {
            toggleEditing();
        } else if(id == R.id.date_button){
            showDatePicker();
        } else if(id == R.id.storage_text){
            showStoragePicker();
        } else if(id == R.id.isms_video_pic_layout) {
            openFilesManager();
        }
    }

    private View picLayout;
    private void openFilesManager(){
        // Starts the file manager from the activity hosting this view.
        ISMSUtils.getActivity(this).startActivity(new Intent(ISMSUtils.getActivity(this), FilesManagerActivity.class));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In portrait this reaches refreshControls, which reads windowView, so setCurrentItemView
        // needs to have run before the view is attached.
        updateForScreenConfig();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Queued runnables are removed before the timer is stopped and replaced by a stopped one,
        // so none of them runs against it afterwards and a later attach or dialog answer has one.
        removeCallbacks(progressUpdater);
        removeCallbacks(resumeTask);
        progressTimer.stop();
        progressTimer = new LocalRecordTimer(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateForScreenConfig();
    }

    private void scheduleDelayedResume() {
        postDelayed(resumeTask, 1500);
    }

    public void setCurrentItemView(WindowItemView windowView) {
        // The cast throws ClassCastException for any WindowItemView that is not a
        // PlaybackWindowView.
        this.windowView = (PlaybackWindowView)windowView;
        refreshControls();
        // A window that has already been used shows its segments and query labels; an IDLE one
        // falls back to the condition's date, or today if there is none, and default labels.
        if (this.windowView.getPlayerStatus() != PlayerStatus.IDLE) {
            loadSegments();
            updateDateAndStorageText();
        } else {
            syncDateFromCondition();
            resetDateAndStorageText();
        }

        this.windowView.setOnShowQueryRecordInfo(new PlaybackWindowView.RecordInfoListener() {
            @Override
            public void onQueryUpdated(@Nullable RecordQueryCondition condition, @Nullable RecordParam recordInfo) {
                updateDateAndStorageText();
                loadSegments();

                if (recordInfo != null) {
                    // Polling starts only once the query returned record info; a null result
                    // leaves the timer as it was.
                    progressTimer.start(progressUpdater);
                }
            }

            @Override
            public void onRecovered() {
                // Recovery ends any drag-driven seek, and progress resumes after the usual 1500 ms
                // delay.
                seeking = false;
                scheduleDelayedResume();
            }
        });
        this.windowView.setSurfaceCallback(new PlaybackWindowView.SurfaceCallback() {
            @Override
            public void onRefresh() {
                // Any surface refresh disables capture and recording and clears seeking, whatever
                // the player status.
                resetControls();
            }
        });
    }

    /**
     * 刷新按钮状态
     */
    public void refreshControls() {
        // Only PLAYING enables capture and recording. While paused, all four controls are
        // disabled, and the editing button's selected state always tracks whether recording is
        // active.
        if (windowView.getPlayerStatus() == PlayerStatus.PLAYING) {
            editingButton.setSelected(windowView.isRecordingActive());
            captureButton.setEnabled(!windowView.isPausedActive());
            editingButton.setEnabled(!windowView.isPausedActive());
            dateButton.setEnabled(!windowView.isPausedActive());
            storageText.setEnabled(!windowView.isPausedActive());
            if (progressTimer.isStopped()) {
                progressTimer.start(progressUpdater);
            }

            // Reaching PLAYING with seeking still set means a seek from onDragEnd has taken
            // effect, so the drag is over and delayed polling can resume.
            if (seeking) {
                seeking = false;
                scheduleDelayedResume();
            }
        } else {
            resetControls();
            // Any status other than PLAYING stops polling; the next PLAYING refresh restarts it
            // because isStopped is then true.
            progressTimer.stop();
        }
    }

    private void resetControls() {
        captureButton.setEnabled(false);
        editingButton.setEnabled(false);
        captureButton.setSelected(false);
        editingButton.setSelected(false);
        // Date and storage stay selectable after a stop, or after a failure with any error code
        // except this one; every other status, including PLAYING, disables them here.
        if(windowView.getPlayerStatus() == PlayerStatus.STOPPED ||
                (windowView.getPlayerStatus() == PlayerStatus.FAILED &&
                        windowView.getErrorCode() != 63963155)){
            dateButton.setEnabled(true);
            storageText.setEnabled(true);
        } else {
            dateButton.setEnabled(false);
            storageText.setEnabled(false);
        }
        seeking = false;
    }

    private void syncDateFromCondition() {
        RecordQueryCondition condition = windowView.getRecordQueryCondition();
        if (condition != null) {
            Calendar calendar = condition.getCurrCalendar();
            currentDate.setTime(calendar.getTimeInMillis());
        } else {
            // With no query condition the bar shows today's date from TimeUtils.
            currentDate.setTime(TimeUtils.getCurrentCalendar().getTimeInMillis());
        }
        timeBar.setDate(currentDate);
    }

    private void loadSegments() {
        // Both early returns below leave the segmentList field holding whatever list it had
        // before.
        updateResource();
        RecordParam recordInfo = windowView.getRecordInfo();
        if (null == recordInfo) {
            syncDateFromCondition();
            return;
        }

        LinkedList<RecordSegment> segmentList = recordInfo.getSegmentList();
        if (null == segmentList || segmentList.isEmpty()) {
            syncDateFromCondition();
            return;
        }

        this.segmentList = segmentList;
        timeBar.setSegments(segmentList);
        // While not playing, the cursor is placed at the start of the first segment; during
        // playback progressUpdater owns the cursor.
        if (windowView.getPlayerStatus() != PlayerStatus.PLAYING) {
            currentDate.setTime(TimeUtils.toMillis(segmentList.getFirst().getBeginTime()));
            timeBar.setCurrentTime(currentDate.getTime());
        }
    }

    private void updateResource() {
        ResourceBean resource = windowView.getResourceBean();
        if (null != resource) {
            timeBar.setResourceIndexCode(resource.getIndexCode());
        }
    }

    private void updateDateAndStorageText() {
        RecordQueryCondition condition = windowView.getRecordQueryCondition();
        if (null == condition) {
            // With no query yet, both labels revert to their placeholder strings.
            dateButton.setText(R.string.vmsphone_record_date);
            storageText.setText(R.string.vmsphone_storage_position);
        } else {
            dateButton.setText(formatDate(condition.getCurrCalendar().getTime()));
            storageText.setText(getRecordTypeName(condition.getRecordPos()));
        }
    }

    private void resetDateAndStorageText() {
        dateButton.setText(R.string.vmsphone_record_date);
        storageText.setText(R.string.vmsphone_storage_position);
    }

    private void capture() {
        if (windowView.getPlayerStatus() != PlayerStatus.PLAYING) {
            // 当前未播放，不允许操作
            return;
        }

        windowView.takeSnapshot();
    }

    private void toggleEditing() {
        if (windowView.getPlayerStatus() != PlayerStatus.PLAYING) {
            // 当前未播放，不允许操作
            return;
        }

        windowView.toggleLocalRecord();
        // Reads the recording state back after the toggle rather than flipping the selection, so
        // the button follows the window even if the toggle did not take effect.
        editingButton.setSelected(windowView.isRecordingActive());
    }


    private void showDatePicker(){
        // Date changes need an existing query condition, because its record position is reused for
        // the new range.
        if(windowView.getPlayerStatus() == PlayerStatus.IDLE)return;
        final RecordQueryCondition condition = windowView.getRecordQueryCondition();
        if(condition == null)return;
        final TimePickBottomDialog picker = new TimePickBottomDialog(getContext(), condition);
        if(picker.isShowing())return ;
        // The time listener is attached after show(); a selection can only come from user input,
        // which arrives after this method returns.
        picker.show();
        picker.setOnTimeSelectedListener(new TimePickBottomDialog.OnTimeSelectedListener() {
            // CheckResult is suppressed because the Disposable returned by subscribe is not kept.
            @SuppressLint("CheckResult")
            @Override
            public void onTimeSelected(final Calendar time) {
                checkRecordingThenProceed().subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean proceed) throws Exception {
                        if (!proceed) {
                            return;
                        }

                        String dateString = formatDate(time.getTime());
                        GLog.d("PlaybackControlView", "Selected date :" + dateString);
                        dateButton.setText(dateString);
                        timeBar.resetSelection();
                        // Replays from the chosen time to TimeUtils.getDayEnd of that time, on the
                        // condition's storage position, passed as its decimal string.
                        windowView.playTimeRange(condition.getRecordPos() + "", time.getTimeInMillis(), TimeUtils.getDayEnd(time.getTimeInMillis()), null);
                        // 重置不可点击状态
                        resetControls();
                    }
                });
            }
        });
    }

    private void showStoragePicker(){

        if(windowView.getPlayerStatus() == PlayerStatus.IDLE)return;
        final RecordQueryCondition condition = windowView.getRecordQueryCondition();
        // Each entry of getRecLocation must be a decimal integer string; anything else makes
        // Integer.valueOf throw NumberFormatException.
        if(condition == null || condition.getRecLocation() == null)return;
        // The two lists run in parallel, so index i of the picker names maps to id i.
        final List<String> recordTypeNames = new ArrayList<>(3);
        final List<Integer> recordTypeIds = new ArrayList<>(3);
        for(String record:condition.getRecLocation()){
            recordTypeNames.add(getRecordTypeName(Integer.valueOf(record)));
            recordTypeIds.add(Integer.valueOf(record));
        }

        if(recordTypeNames.isEmpty() || recordTypeIds.isEmpty())return;

        // Matches by name, not by id, so an unknown position maps to the same name as 0. For
        // example, locations "1","0" with position 3 select index 1; when no name matches, the
        // result is -1.
        final int firstSelect = recordTypeNames.indexOf(getRecordTypeName(condition.getRecordPos()));

        com.cf.androidpickerlibrary.OptionPicker picker = new com.cf.androidpickerlibrary.OptionPicker(getContext());
        picker.setItems(recordTypeNames);
        picker.setSelectedIndex(firstSelect);

        picker.setPickerBackgroundColor(getContext().getResources().getColor(R.color.isms_skin_common_bg));
        WheelView wheelView = picker.getWheelView();
        if(wheelView != null){
            // 设置wheelview的分割线颜色
            wheelView.setDividerColor(getContext().getResources().getColor(R.color.hui_neutral_12));
            // 设置wheelview上文字的颜色
            wheelView.setTextColorCenter(getContext().getResources().getColor(R.color.hui_neutral_70));
            wheelView.setTextColorOut(getContext().getResources().getColor(R.color.hui_neutral_40));
        }

        picker.setOnOptionPickListener(new com.cf.androidpickerlibrary.OptionPicker.OnOptionPickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onOptionPicked(final int index) {
                checkRecordingThenProceed().subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean proceed) throws Exception {
                        if (!proceed) {
                            return;
                        }

                        storageText.setText(recordTypeNames.get(index));
                        // The storage switch keeps the condition's current day and start time and
                        // only swaps the position, for example the id picked at index 1 above.
                        long beginTime = condition.getCurrCalendar().getTimeInMillis();
                        timeBar.resetSelection();
                        // 重新查询录像
                        windowView.playTimeRange(recordTypeIds.get(index) + "", beginTime, TimeUtils.getDayEnd(beginTime), null);
                        // 重置不可点击状态
                        resetControls();
                    }
                });

            }
        });
        picker.show();
    }

    /**
     * Emits true at once on the subscribing thread when no recording runs. Otherwise a
     * non-cancelable dialog decides: cancel emits false, and continue stops the recording, tells
     * the listener and emits true. Callers act only on true.
     */
    private Single<Boolean> checkRecordingThenProceed() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                if (!windowView.isRecordingActive()) {
                    // not recording
                    emitter.onSuccess(true);
                    return;
                }

                final hik.hui.dialog.HuiDialog dialog = new hik.hui.dialog.HuiDialog.Builder(getContext())
                        .setContent(getResources().getString(R.string.vmsphone_playback_stop_record_tip))
                        .setButtonTexts(getContext().getString(R.string.vmsphone_cancel), getContext().getString(R.string.vmsphone_continue))
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .build();

                dialog.show();
                dialog.setOnButtonClickListeners(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        emitter.onSuccess(false);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recording is active here, so this toggle stops it, provided the
                        // player is still PLAYING.
                        toggleEditing();
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRecordStopped(v);
                        }

                        emitter.onSuccess(true);
                    }
                });
            }
        });

    }

    private void updateForScreenConfig() {
        // Portrait shows the scroll area but leaves reloadLayout untouched when
        // recordControlsVisible is false. Any other orientation value changes nothing.
        if (ScreenUtils.isPortrait()) {
            // 竖屏
            scrollView.setVisibility(View.VISIBLE);
            if (recordControlsVisible) {
                reloadLayout.setVisibility(View.VISIBLE);
            }
            timeBar.setVisibility(View.VISIBLE);
            refreshControls();
        } else if (ScreenUtils.isLandscape()) {
            // 横屏
            timeBar.setVisibility(View.VISIBLE);
            // Landscape always hides reloadLayout and the scroll area, whatever
            // recordControlsVisible says.
            reloadLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    TimeBarView.TimeBarCallback timeBarListener = new TimeBarView.TimeBarCallback() {
        @SuppressLint("CheckResult")
        @Override
        public void onDragEnd(final long time) {
            if (listener != null) {
                // The listener hears every drag end, even one that is ignored below because
                // playback is not running.
                listener.onTimeBarTouch(false, time);
            }

            // 当前未播放，不允许操作
            if (windowView.getPlayerStatus() != PlayerStatus.PLAYING) {
                return;
            }

            checkRecordingThenProceed().subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean proceed) throws Exception {
                    if (!proceed) {
                        // A declined seek resumes polling at once, not after the 1500 ms delay
                        // used by the other exits.
                        seeking = false;
                        progressTimer.resume();
                        return;
                    }

                    if (segmentList == null || segmentList.size() == 0) {
                        seeking = false;
                        progressTimer.resume();
                        return;
                    }

                    // The seekable range runs from the first segment's start to the last segment's
                    // end; gaps between segments are not checked.
                    long realStart = TimeUtils.toMillis(segmentList.getFirst().getBeginTime());
                    long realEnd = TimeUtils.toMillis(segmentList.getLast().getEndTime());

                    //当选择时间小于第一段的开始时间时，跳转到第一段的起始时间
                    long selectTime = realStart;

                    // Clamping example with segments 10:00–11:00 and 13:00–14:00: a drop at 09:30
                    // seeks to 10:00, 12:00 seeks to 12:00, and 14:00 or later shows the no-record
                    // toast without seeking.
                    if (time >= realStart) {
                        if (time >= realEnd) {
                            ToastUtils.showShort(getContext().getString(R.string.vmsphone_no_have_record));
                            seeking = false;
                            scheduleDelayedResume();
                            return;
                        }
                        selectTime = time;
                    }
                    timeBar.setSelectTime(selectTime);
                    // seeking stays true after this call; refreshControls at PLAYING or
                    // onRecovered clears it once the seek lands.
                    windowView.seekTo(selectTime);
                }
            });

        }

        @Override
        public void onScaleStart() {
            // nothing
        }

        @Override
        public void onDragStart(long time) {
            // Polling is paused only during playback, which matches onDragEnd ignoring drops when
            // not playing.
            if (windowView.getPlayerStatus() == PlayerStatus.PLAYING) {
                // 拖动期间暂停进度刷新
                seeking = true;
                progressTimer.pause();
            }

            if (listener != null) {
                listener.onTimeBarTouch(true, time);
            }
        }

        @Override
        public void onDragging(long timestamp) {
            if (listener != null) {
                listener.onTimeBarMove(timestamp);
            }
        }

        @Override
        public void onScaleEnd() {
            // nothing
        }
    };

    /**
     * Ids 0, 6 and 1 each get their own string; any other value gets the same name as 0.
     */
    private String getRecordTypeName(int type) {
        String name;
        switch(type) {
            case 0:
                name = ISMSUtils.getString(R.string.vmsphone_record_type_center);
                break;
            case 6:
                name = ISMSUtils.getString(R.string.vmsphone_record_type_cloud);
                break;
            case 1:
                name = ISMSUtils.getString(R.string.vmsphone_record_type_device);
                break;
            default:
                name = ISMSUtils.getString(R.string.vmsphone_record_type_center);
                break;

        }

        return name;
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return TimeUtils.formatDate(date);
    }

    /**
     * All three views follow the flag; updateForScreenConfig reapplies it to reloadLayout on
     * return to portrait.
     */
    public void setRecordControlsVisible(boolean isVisible) {
        recordControlsVisible = isVisible;
        reloadLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        storageText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        dateButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null listener is allowed, since every callback site checks it before use.
     */
    void setOnPlaybackControlListener(PlaybackControlListener listener) {
        this.listener = listener;
    }
}
