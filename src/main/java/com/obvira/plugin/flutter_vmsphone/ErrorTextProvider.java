/*
 * Maps playback error codes and stream types to display text. getErrorText checks in a fixed
 * order: the two no-record codes, then camera-not-found, then the detail code for the licence
 * limit. Only after those does it fall back to a generic pattern, chosen by the ezviz flag, with
 * the error code inserted. The two-argument overload passes detail code 0, which never equals
 * ERROR_LICENCE_LIMIT, so it can never yield the licence text.
 */
package com.obvira.plugin.flutter_vmsphone;

import java.text.MessageFormat;

import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.player.bean.StreamType;

/**
 * 播放错误码、码流的展示文字
 */
public final class ErrorTextProvider {

    /** 未查到录像 */
    public static final int ERROR_NO_RECORD = 63963144;
    /**
     * Maps to the same no-record text as ERROR_NO_RECORD.
     */
    public static final int ERROR_NO_RECORD_FILE = 63963153;
    /** 平台中没有该监控点 */
    public static final int ERROR_CAMERA_NOT_FOUND = 63963137;
    /** 授权路数已达上限 */
    public static final int ERROR_LICENCE_LIMIT = 467459;

    private ErrorTextProvider() {
    }

    public static String getErrorText(boolean ezviz, int errorCode) {
        return getErrorText(ezviz, errorCode, 0);
    }

    /**
     * @param ezviz      是否云设备取流
     * @param errorCode  错误码
     * @param detailCode 详细错误码，可为0
     */
    public static String getErrorText(boolean ezviz, int errorCode, int detailCode) {
        if (errorCode == ERROR_NO_RECORD || errorCode == ERROR_NO_RECORD_FILE) {
            return ISMSUtils.getString(R.string.vmsphone_error_no_record);
        }
        if (errorCode == ERROR_CAMERA_NOT_FOUND) {
            return ISMSUtils.getString(R.string.vmsphone_error_camera_not_found);
        }
        // Checked after errorCode, so a no-record or camera-not-found errorCode wins even when
        // detailCode is the licence limit.
        if (detailCode == ERROR_LICENCE_LIMIT) {
            return ISMSUtils.getString(R.string.vmsphone_error_licence_limit);
        }
        String pattern = ISMSUtils.getString(ezviz ? R.string.vmsphone_error_cloud_play_fail
                : R.string.vmsphone_error_play_fail);
        // With a plain {0} placeholder, MessageFormat formats the int as a locale number with
        // grouping, e.g. 12345 becomes 12,345 in English.
        return MessageFormat.format(pattern, errorCode);
    }

    public static String getStreamName(StreamType streamType) {
        return getQualityText(streamType);
    }

    public static String getQualityText(StreamType streamType) {
        // Only the high main stream and the low sub stream have their own labels; every other
        // StreamType value gets the standard text.
        switch (streamType) {
            case MAIN_STREAM_HIGH:
                return ISMSUtils.getString(R.string.vmsphone_quality_high);
            case SUB_STREAM_LOW:
                return ISMSUtils.getString(R.string.vmsphone_quality_fluent);
            default:
                return ISMSUtils.getString(R.string.vmsphone_quality_standard);
        }
    }
}
