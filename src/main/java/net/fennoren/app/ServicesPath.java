/*
 * Holds the default base URLs that ServicesConfigs rewrites when the fennoren.server property is
 * set.
 */
package net.fennoren.app;

public class ServicesPath {
    public static final String METAVERA_PATH = "https://prenota.carsharing.example/webservices/index.php/WSUser/WSRest";
    public static final String BACKOFFICE_PATH = "https://start.carsharing.example/en/api/";
    public static final String AMBIENT_ID = "p";
}
