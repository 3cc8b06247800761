/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package popups.app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="popups.app.permission.MAPS_RECEIVE";
    }
}
