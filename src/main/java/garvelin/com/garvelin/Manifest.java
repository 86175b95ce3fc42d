/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package garvelin.com.garvelin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "garvelin.com.garvelin.permission.C2D_MESSAGE";
    }
}
