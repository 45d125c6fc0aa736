/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package org.obroren.panda;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.obroren.panda.permission.C2D_MESSAGE";
    }
}
