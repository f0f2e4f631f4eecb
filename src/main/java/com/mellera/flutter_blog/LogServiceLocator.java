package com.mellera.flutter_blog;

import android.text.TextUtils;
import android.util.Log;

import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.hi.core.server.client.main.entity.HiService;
import hik.common.hi.core.server.client.main.entity.HiServiceAddress;
import hik.common.hi.core.server.client.main.entity.HiServiceConfig;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LogServiceLocator {

    /**
     * The cache is taken when the locator is built, so it belongs to the account active at that
     * moment.
     */
    private ServiceCache sessionCache = ServiceCache.getInstance();
    private static final String KEY_LOGSERVICE_LOG = "logservicelog";

    public Single<String> queryLogServiceUrl() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // A cached URL skips the whole lookup; only a non-empty URL is ever stored.
                if (!TextUtils.isEmpty(getCachedValue(KEY_LOGSERVICE_LOG))) {
                    emitter.onSuccess(getCachedValue(KEY_LOGSERVICE_LOG));
                    return;
                }
                HiService logService = queryLogService();
                String contextPath = resolveContextPath(logService.getServiceConfigs(), "logservice");
                HiServiceAddress address = selectAddress(logService.getServiceAddresses(), "webPort");
                if (address == null) {
                    address = selectAddress(logService.getServiceAddresses(), "port");
                }
                String url = null;
                if (address != null) {
                    // MessageFormat gets the port as a string so it is not grouped, e.g. 8443
                    // stays "8443" rather than "8,443"; the context path supplies the leading
                    // slash.
                    url = MessageFormat.format("{0}://{1}:{2}{3}/", address.getNetProtocol(), resolveHost(address)
                            , String.valueOf(address.getPort()), contextPath);
                }
                if (!TextUtils.isEmpty(url)) {
                    putCachedValue(KEY_LOGSERVICE_LOG, url);
                    emitter.onSuccess(url);
                } else {
                    emitter.onError(new Exception("address is null "));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    protected String getCachedValue(final String key) {
        return sessionCache.getValue(key);
    }

    public static HiService queryLogService() {
        HiService logService = queryService("logservice", "log");
        if (logService == null || logService.getServiceAddresses() == null || logService.getServiceAddresses().isEmpty()) {
            logService = queryService("@bic", "log");
            if (logService == null || logService.getServiceAddresses() == null || logService.getServiceAddresses().isEmpty()) {
                Log.e("TAG", "checkQueryLogService fail");
            }
        }
        return logService;
    }

    public static HiService queryService(String serviceName, String serviceType) {
        return HiCoreServerClient.getInstance().queryServiceV2(serviceName, serviceType);
    }

    public static String requestClientToken() {
        return HiCoreServerClient.getInstance().requestClientToken(false, true);
    }

    public static String resolveContextPath(List<HiServiceConfig> configs, String contextPath) {
        String cp = "/" + contextPath;
        if (configs != null && !configs.isEmpty()) {
            for (HiServiceConfig sc : configs) {
                if (TextUtils.equals("@context", sc.getKey())) {
                    cp = sc.getValue();
                    break;
                }
            }
        }
        return cp;
    }

    /**
     * Keeps addresses whose key equals keyType. One match is returned whatever its protocol. With
     * several, the first whose protocol equals the platform protocol is returned: http and https
     * webPort entries on an https platform give the https one, and none matching gives null.
     */
    public static HiServiceAddress selectAddress(List<HiServiceAddress> addresses, String keyType) {
        if (addresses == null || addresses.isEmpty() || TextUtils.isEmpty(keyType)) {
            return null;
        }

        List<HiServiceAddress> keyedAddresses = new ArrayList<>();
        for (HiServiceAddress address : addresses) {
            if (TextUtils.equals(keyType, address.getKey())) {
                keyedAddresses.add(address);
            }
        }

        if (keyedAddresses.isEmpty()) {
            return null;
        }

        if (keyedAddresses.size() == 1) {
            return keyedAddresses.get(0);
        }

        for (HiServiceAddress address : keyedAddresses) {
            if (TextUtils.equals(getPlatformProtocol(), address.getNetProtocol())) {
                return address;
            }
        }

        return null;
    }

    public static String getPlatformProtocol() {
        if (HiCoreServerClient.getInstance().getAccountInfo() == null) {
            return "https";
        }
        return TextUtils.isEmpty(getPlatformAddress()) ? "https" : URI.create(getPlatformAddress()).getScheme();
    }

    public static String getPlatformAddress() {
        if (HiCoreServerClient.getInstance().getAccountInfo() == null) {
            return "";
        }
        return HiCoreServerClient.getInstance().getAccountInfo().getPlatformAddress();
    }

    public static String resolveHost(HiServiceAddress address) {
        String host = address.getIP();
        String domainName = address.getDomainName();
        // The IP is used when the platform address is an IP literal or absent, or when the service
        // has no domain name; otherwise the domain name is used.
        return isPlatformAddressIp() || TextUtils.isEmpty(domainName) ? host : domainName;
    }

    public static boolean isPlatformAddressIp() {
        String platformAddress = getPlatformAddress();
        if (TextUtils.isEmpty(platformAddress)) {
            return true;
        }

        String host = URI.create(platformAddress).getHost();
        return Pattern.compile("^((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))$")
                .matcher(host)
                .find();
    }

    protected String putCachedValue(final String key, final String value) {
        return sessionCache.putValue(key, value);
    }
}
