/*
 * Runs one Runnable again and again on the host View's message queue, so it executes on that
 * view's thread. start drops any earlier task and posts the new one after a second. The task must
 * call schedule to run again, and schedule does nothing while stopped or paused. pause and stop
 * both cancel the pending post. resume after a pause posts at once, while after stop only start
 * brings the timer back.
 */
package com.obvira.plugin.flutter_vmsphone;

import android.view.View;

/**
 * 基于宿主View消息队列的计时器：start后一秒执行任务，任务内通过schedule预约下一次执行。
 */
public class LocalRecordTimer {

    private final View host;
    private Runnable task;
    /**
     * True until start, so schedule and resume do nothing before the first start.
     */
    private boolean stopped = true;
    private boolean paused;

    public LocalRecordTimer(View host) {
        this.host = host;
    }

    public void start(Runnable task) {
        host.removeCallbacks(this.task);
        this.task = task;
        stopped = false;
        paused = false;
        host.postDelayed(task, 1000);
    }

    public void schedule(long delayMillis) {
        if (stopped || paused || task == null) {
            return;
        }
        host.removeCallbacks(task);
        host.postDelayed(task, delayMillis);
    }

    public void pause() {
        paused = true;
        host.removeCallbacks(task);
    }

    public void resume() {
        if (stopped || task == null) {
            return;
        }
        paused = false;
        host.removeCallbacks(task);
        host.post(task);
    }

    public void stop() {
        stopped = true;
        paused = false;
        host.removeCallbacks(task);
    }

    public boolean isStopped() {
        return stopped;
    }
}
