/*
 * Holds one permission name as a string constant for lookup.
 */
package com.taltator.mapmygen.vts;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.taltator.spire.vts.permission.C2D_MESSAGE";
    }
}
