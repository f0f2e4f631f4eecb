package hik.isms.flutter.plugins.core_server_client

/**
 * 服务信息
 */
data class ServiceInfo(
    val url: String?,
    val version: String,
    val serviceNodeCode: String,
)
