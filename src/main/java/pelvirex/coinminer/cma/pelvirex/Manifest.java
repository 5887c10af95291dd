/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package pelvirex.coinminer.cma.pelvirex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pelvirex.coinminer.cma.pelvirex.permission.C2D_MESSAGE";
    }
}
