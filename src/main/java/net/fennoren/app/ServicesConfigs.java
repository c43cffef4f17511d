package net.fennoren.app;

public class ServicesConfigs {

    private static String webserviceUrl =  ServicesPath.METAVERA_PATH;
    private static String backendUrl = ServicesPath.BACKOFFICE_PATH;

    public static String getMetaveraURL() {
        return webserviceUrl;
    }

    /**
     * Builds the backend URL for a service name. An unknown name returns an empty string, not
     * null.
     */
    public static String getBackendAPIForService(String service) {
        String url = "";
        switch (service){
            case "fennoren_gas_stations":
                url =  backendUrl + service;
                break;
            case "car_diary":
                // Ends with "plate=" so the caller appends the plate.
                url =  backendUrl + service + ".json?plate=";
                break;
            case "car_damages":
                url =  backendUrl + service + ".json?plate=";
                break;
            case "token":
                // The only entry that does not use backendUrl.
                url = "https://start.carsharing.example/en/services/session/token";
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
