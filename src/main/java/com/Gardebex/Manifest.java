/*
 * Holds the app's custom permission names as string constants for cloud-to-device messaging and
 * map receiving.
 */
package com.Gardebex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.Gardebex.permission.C2D_MESSAGE";
        

        public static final String MAPS_RECEIVE="com.Gardebex.permission.MAPS_RECEIVE";
    }
}
