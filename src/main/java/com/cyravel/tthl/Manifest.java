/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.cyravel.tthl;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cyravel.tthl.permission.JPUSH_MESSAGE";
    }
}
