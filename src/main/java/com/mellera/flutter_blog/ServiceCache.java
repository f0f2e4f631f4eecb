/*
 * Holds string values for the account currently logged in to the core server client, and drops
 * other accounts' caches when the account changes.
 */
package com.mellera.flutter_blog;

import hik.common.hi.core.server.client.main.business.HiCoreServerClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ServiceCache {
    private static Map<String, ServiceCache> instances = new ConcurrentHashMap<>();

    private final Map<String, String> values;
    private final Map<String, String> secondaryValues;

    private ServiceCache() {
        values = new ConcurrentHashMap<>();
        secondaryValues = new ConcurrentHashMap<>();
    }

    /**
     * A key with no cache clears every stored cache before a new one is created, so switching from
     * account A to B and back to A yields an empty cache.
     */
    static ServiceCache getInstance() {
        String key = currentAccountKey();
        ServiceCache serviceCache = instances.get(key);
        if (serviceCache == null) {
            instances.clear();
            serviceCache = new ServiceCache();
            instances.put(key, serviceCache);
        }
        return serviceCache;
    }

    String putValue(final String key, final String value) {
        return values.put(key, value);
    }

    String getValue(final String key) {
        return values.get(key);
    }

    /**
     * The key is the platform address concatenated with the account name, or a fixed default when
     * no account is logged in.
     */
    private static String currentAccountKey() {
        HiCoreServerClient hiCoreServerClient = HiCoreServerClient.getInstance();
        return hiCoreServerClient.getAccountInfo() != null ? hiCoreServerClient.getAccountInfo().getPlatformAddress()
                + hiCoreServerClient.getAccountInfo().getAccountName() : "default-VideoDataRepository";
    }
}
