// Stand-in for the platform client (hik.common.hi.core.server.client): a product entry of the platform document.
package hik.common.hi.core.server.client.main.entity;

public class HiProductInfo {
    private String productId;
    private String releaseScope;
    private String productVersion;
    private String productFeature;

    public String getProductId() {
        return productId;
    }

    public String getReleaseScope() {
        return releaseScope;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductFeature() {
        return productFeature;
    }
}
