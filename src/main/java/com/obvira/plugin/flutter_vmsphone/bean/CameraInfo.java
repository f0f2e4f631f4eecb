/*
 * Carries one camera's string fields between Android components as a Parcelable. A Parcel stores
 * no field names, so writeToParcel and the Parcel constructor must read and write the same fields
 * in the same order. A new field has to go at the same position in both. The fields have only
 * getters, so values come from outside population after the no-argument constructor, or from a
 * parcel.
 */
package com.obvira.plugin.flutter_vmsphone.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 监控点信息，由Flutter传入的Map经Gson转换而来，字段名即Map的键。
 */
public class CameraInfo implements Parcelable {

    private String name;
    private String indexCode;
    private String recLocations;
    private String cameraRelateTalk;
    private String decodeTag;
    private String parentIndexCode;
    private String channelNo;
    private String transType;

    /**
     * All fields start null; the no-argument form lets the Map conversion create the object before
     * it fills the fields.
     */
    public CameraInfo() {
    }

    protected CameraInfo(Parcel in) {
        name = in.readString();
        indexCode = in.readString();
        recLocations = in.readString();
        cameraRelateTalk = in.readString();
        decodeTag = in.readString();
        parentIndexCode = in.readString();
        channelNo = in.readString();
        transType = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild objects; newArray supplies the typed array
     * used when an array of CameraInfo is read.
     */
    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(indexCode);
        dest.writeString(recLocations);
        dest.writeString(cameraRelateTalk);
        dest.writeString(decodeTag);
        dest.writeString(parentIndexCode);
        dest.writeString(channelNo);
        dest.writeString(transType);
    }

    public String getName() {
        return name;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public String getRecLocations() {
        return recLocations;
    }

    public String getCameraRelateTalk() {
        return cameraRelateTalk;
    }

    public String getDecodeTag() {
        return decodeTag;
    }

    public String getParentIndexCode() {
        return parentIndexCode;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getTransType() {
        return transType;
    }
}
