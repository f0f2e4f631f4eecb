// Stand-in for the platform client (hik.common.hi.core.server.client): one key/value setting of a service.
package hik.common.hi.core.server.client.main.entity;

public class HiServiceConfig {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
