// Stand-in for the platform client (hik.common.hi.core.server.client): the signed-in account.
package hik.common.hi.core.server.client.main.entity;

public class HiAccount {
    private String casAddress;
    private String coreAddress;
    private String CTGT;
    private String userIndexCode;
    private String multiRouteId;
    private String personId;
    private String personName;
    private String platformAddress;
    private String accountName;

    public void setCasAddress(String casAddress) {
        this.casAddress = casAddress;
    }

    public String getCoreAddress() {
        return coreAddress;
    }

    public void setCoreAddress(String coreAddress) {
        this.coreAddress = coreAddress;
    }

    public String getCTGT() {
        return CTGT;
    }

    public void setCTGT(String CTGT) {
        this.CTGT = CTGT;
    }

    public void setUserIndexCode(String userIndexCode) {
        this.userIndexCode = userIndexCode;
    }

    public void setMultiRouteId(String multiRouteId) {
        this.multiRouteId = multiRouteId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPlatformAddress() {
        return platformAddress;
    }

    public void setPlatformAddress(String platformAddress) {
        this.platformAddress = platformAddress;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
