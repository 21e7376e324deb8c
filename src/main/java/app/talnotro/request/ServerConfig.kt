/*
 * Lists the three server environments, each with the base URL the API service is built on.
 */
package app.talnotro.request

interface ServerConfig {

    enum class Environment(val serverUrl: String) {
        ALPHA("https://dev-api.ads-server.example/"),
        BETA("https://qa-api.ads-server.example/"),
        REAL("https://api.ads-server.example/")
    }
}
