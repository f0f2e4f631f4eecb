// Replacement for the business-log SDK (com.hik.businesslog): the log server the entries are meant for.
package com.hik.businesslog;

public class TransServerInfo {
    private int protoType;
    private String IP;
    private String port;
    private String uploadIdentifer;
    private String token;
    private String URLContent;

    public void setProtoType(int protoType) {
        this.protoType = protoType;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUploadIdentifer(String uploadIdentifer) {
        this.uploadIdentifer = uploadIdentifer;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setURLContent(String URLContent) {
        this.URLContent = URLContent;
    }
}
