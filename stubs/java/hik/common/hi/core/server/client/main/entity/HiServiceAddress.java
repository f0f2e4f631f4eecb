// Stand-in for the platform client (hik.common.hi.core.server.client): one address of a service under a port key.
package hik.common.hi.core.server.client.main.entity;

public class HiServiceAddress {
    private String key;
    private String netProtocol;
    private String ip;
    private String domainName;
    private int port;

    public String getKey() {
        return key;
    }

    public String getNetProtocol() {
        return netProtocol;
    }

    public String getIP() {
        return ip;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getPort() {
        return port;
    }
}
