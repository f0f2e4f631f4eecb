/*
 * Looks up a component's service through the single HiCoreServerClient instance held in the
 * companion and turns it into a ServiceInfo with a URL, version and node code. getServiceInfo
 * drives the flow: it queries the service, resolves the context path from the service configs,
 * picks the address whose key matches the port key, and builds the URL from protocol, host, port
 * and context. When several addresses share that key, the scheme of the platform address decides
 * between them.
 */
package hik.isms.flutter.plugins.core_server_client

import android.text.TextUtils
import hik.common.hi.core.server.client.main.business.HiCoreServerClient
import hik.common.hi.core.server.client.main.entity.HiLicense
import hik.common.hi.core.server.client.main.entity.HiService
import hik.common.hi.core.server.client.main.entity.HiServiceAddress
import hik.common.hi.core.server.client.main.entity.HiServiceConfig
import java.net.URI

class CoreServerHelper {

    companion object {

        private val coreServerClient: HiCoreServerClient = HiCoreServerClient.getInstance()

        @JvmStatic
        fun getServiceInfo(componentId: String, serviceType: String, servicePortKey: String): ServiceInfo? {
            val hiService: HiService = coreServerClient.queryServiceV2(componentId, serviceType)
                ?: return null
            val contextPath: String = resolveContextPath(hiService.getServiceConfigs(), componentId)
            val serviceAddress = findServiceAddress(hiService.getServiceAddresses(), servicePortKey)
            if (serviceAddress != null) {
                val url: String = buildServiceUrl(serviceAddress, contextPath)
                return ServiceInfo(url, hiService.getComponentVersion(), hiService.getServiceNodeCode())
            }
            return ServiceInfo(null, hiService.getComponentVersion(), hiService.getServiceNodeCode())
        }

        @JvmStatic
        fun queryLicense(componentId: String): HiLicense? {
            return coreServerClient.queryLicense(componentId)
        }

        fun buildServiceUrl(service: HiServiceAddress, context: String): String {
            var url = service.getNetProtocol() + "://" + service.getIP() + ":" + service.getPort() + context
            if (TextUtils.isEmpty(service.getIP())) {
                url = service.getNetProtocol() + "://" + service.getDomainName() + ":" + service.getPort() + context
            }
            return url
        }

        fun getPlatformAddress(): String {
            return coreServerClient.getAccountInfo()?.getPlatformAddress() ?: ""
        }

        /**
         * Defaults to "https" when no platform address is known, otherwise returns the scheme
         * parsed from that address.
         */
        fun getPlatformScheme(): String {
            val platformAddress = getPlatformAddress()
            return if (platformAddress.isEmpty()) {
                "https"
            } else {
                val uri = URI.create(getPlatformAddress())
                uri.scheme
            }
        }

        /**
         * Returns null for a null or empty list, an empty key, no address with that key, or
         * several matches where none has the platform's scheme as its protocol.
         */
        fun findServiceAddress(serviceList: List<HiServiceAddress>?, servicePortKey: String): HiServiceAddress? {
            if (serviceList == null || serviceList.isEmpty() || servicePortKey.isEmpty()) {
                return null
            }
            val list: MutableList<HiServiceAddress> = ArrayList()
            for (address in serviceList) {
                if (servicePortKey == address.getKey()) {
                    list.add(address)
                }
            }
            if (list.isEmpty()) {
                return null
            }
            if (list.size == 1) {
                return list[0]
            }
            // Several addresses share the key: take the one whose protocol matches the platform's scheme
            for (serviceAddress in list) {
                val scheme = getPlatformScheme()
                if (scheme == serviceAddress.getNetProtocol()) {
                    return serviceAddress
                }
            }
            return null
        }

        fun resolveContextPath(serviceConfigs: List<HiServiceConfig>?, componentId: String): String {
            var contextPath = "/$componentId"
            if (serviceConfigs == null || serviceConfigs.isEmpty()) {
                return contextPath
            }
            for (serviceConfig in serviceConfigs) {
                if ("@context" == serviceConfig.getKey()) {
                    contextPath = serviceConfig.getValue()
                    break
                }
            }
            return contextPath
        }
    }
}
