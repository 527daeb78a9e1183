/*
 * Declares the name string of the custom ADD_EXPENSE permission.
 */
package com.galdatia.pro;

public final class Manifest {
    public static final class permission {
        public static final String ADD_EXPENSE="com.briratra.permission.ADD_EXPENSE";
    }
}
