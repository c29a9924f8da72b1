/*
 * Holds one permission name constant, scoped to this app's package.
 */
package com.belvidor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.belvidor.permission.JPUSH_MESSAGE";
    }
}
