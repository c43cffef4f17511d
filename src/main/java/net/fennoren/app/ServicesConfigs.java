/*
 * Builds the service URLs the app calls and can redirect all of them to one local server. Both
 * base URLs are computed once, when the class loads, through local(), so the fennoren.server
 * property must be set before that. getMetaveraURL returns the web-service base, and
 * getBackendAPIForService appends a service name to the backend base.
 */
package net.fennoren.app;

public class ServicesConfigs {

    /**
     * The setting "fennoren.server" (a Java system property such as "http://127.0.0.1:8089")
     * points every service at that address instead of the default hosts.
     */
    private static final String server = System.getProperty("fennoren.server");

    private static String webserviceUrl =  local(ServicesPath.METAVERA_PATH);
    private static String backendUrl = local(ServicesPath.BACKOFFICE_PATH);

    private static String local(String url) {
        return server == null ? url : url.replaceFirst("^https://[^/]+", server);
    }

    public static String getMetaveraURL() {
        return webserviceUrl;
    }

    /**
     * An unknown service name returns an empty string. The token URL does not use backendUrl but
     * still passes through local.
     */
    public static String getBackendAPIForService(String service) {
        String url = "";
        switch (service){
            case "fennoren_gas_stations":
                url =  backendUrl + service;
                break;
            case "car_diary":
                url =  backendUrl + service + ".json?plate=";
                break;
            case "car_damages":
                url =  backendUrl + service + ".json?plate=";
                break;
            case "token":
                url = local("https://start.carsharing.example/en/services/session/token");
                break;
            case "fennoren_rifornimento":
                url =  backendUrl + service + "/";
                break;
            case "fennoren_segnalazione":
                url =  backendUrl + service + "/";
                break;
            case "user_issue_types":
                url =  backendUrl + service + "/";
                break;
            case "version_messages":
                url =  backendUrl + service;
                break;
        }
        return url;
    }

}
