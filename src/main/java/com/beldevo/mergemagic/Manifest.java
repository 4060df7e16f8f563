/*
 * Exposes one permission name as a compile-time constant within a nested class.
 */
package com.beldevo.mergemagic;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.beldevo.mergemagic.permission.C2D_MESSAGE";
    }
}
