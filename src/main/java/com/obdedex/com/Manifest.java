/*
 * Declares the app's custom push-receive permission name as a constant.
 */
package com.obdedex.com;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.obdedex.com.permission.MIPUSH_RECEIVE";
    }
}
