// Stand-in for the platform push client (hik.common.hi.core.function.msg): where and how to receive pushes.
package hik.common.hi.core.function.msg.entity;

public class HiPushAttribute {
    private String pushUrl;
    private String appId;
    private String secretKey;
    private HiPushType pushType;
    private String deviceToken;
    private String appKey;
    private String miActivity;
    private boolean mipush;

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public HiPushType getPushType() {
        return pushType;
    }

    public void setPushType(HiPushType pushType) {
        this.pushType = pushType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setMiActivity(String miActivity) {
        this.miActivity = miActivity;
    }

    public void setMipush(boolean mipush) {
        this.mipush = mipush;
    }
}
