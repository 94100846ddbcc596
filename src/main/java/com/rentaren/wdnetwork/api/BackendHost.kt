package com.rentaren.wdnetwork.api

/**
 * The one setting that points the back end's hosts (ApiClient's base URL, WebApiDefs' and
 * RxVolley's roots) at another server, such as a stand-in on this machine: the system property
 * `rentaren.backend`, e.g. "http://127.0.0.1:8080". Unset, requests go to the hosts in the code.
 */
object BackendHost {
    const val PROPERTY = "rentaren.backend"

    @JvmStatic
    fun rewrite(url: String): String {
        val backend = System.getProperty(PROPERTY) ?: return url
        return backend.trimEnd('/') + url.replaceFirst(Regex("^[a-zA-Z]+://[^/]+"), "")
    }
}
