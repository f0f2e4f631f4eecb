// Replacement for the VMS logic library's camera resource bean (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera to play: its name, index code, record locations ("0", "1", "0_1" ...) and device details.
 */
public class ResourceBean implements Parcelable {

    private String name;
    private String indexCode;
    private String recLocations;
    private String cameraRelateTalk;
    private String decodeTag;
    private String parentIndexCode;
    private String channelNo;
    private String transType;

    public ResourceBean() {
    }

    protected ResourceBean(Parcel in) {
        name = in.readString();
        indexCode = in.readString();
        recLocations = in.readString();
        cameraRelateTalk = in.readString();
        decodeTag = in.readString();
        parentIndexCode = in.readString();
        channelNo = in.readString();
        transType = in.readString();
    }

    public static final Creator<ResourceBean> CREATOR = new Creator<ResourceBean>() {
        @Override
        public ResourceBean createFromParcel(Parcel in) {
            return new ResourceBean(in);
        }

        @Override
        public ResourceBean[] newArray(int size) {
            return new ResourceBean[size];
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

    public void setName(String name) {
        this.name = name;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getRecLocations() {
        return recLocations;
    }

    public void setRecLocations(String recLocations) {
        this.recLocations = recLocations;
    }

    public String getCameraRelateTalk() {
        return cameraRelateTalk;
    }

    public void setCameraRelateTalk(String cameraRelateTalk) {
        this.cameraRelateTalk = cameraRelateTalk;
    }

    public String getDecodeTag() {
        return decodeTag;
    }

    public void setDecodeTag(String decodeTag) {
        this.decodeTag = decodeTag;
    }

    public String getParentIndexCode() {
        return parentIndexCode;
    }

    public void setParentIndexCode(String parentIndexCode) {
        this.parentIndexCode = parentIndexCode;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
