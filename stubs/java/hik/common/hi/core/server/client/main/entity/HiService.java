// Stand-in for the platform client (hik.common.hi.core.server.client): a service entry of the platform document.
package hik.common.hi.core.server.client.main.entity;

import java.util.List;

public class HiService {
    private String componentId;
    private String serviceType;
    private String componentVersion;
    private String serviceNodeCode;
    private List<HiServiceConfig> serviceConfigs;
    private List<HiServiceAddress> serviceAddresses;

    public List<HiServiceConfig> getServiceConfigs() {
        return serviceConfigs;
    }

    public List<HiServiceAddress> getServiceAddresses() {
        return serviceAddresses;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public String getServiceNodeCode() {
        return serviceNodeCode;
    }
}
