package app.pedometer;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name string for receiving Google Maps data.
     */
    public static final class permission {
        /**
         * Allows an application to receive Google Maps data.
         */
        public static final String MAPS_RECEIVE="app.pedometer.permission.MAPS_RECEIVE";
    }
}
