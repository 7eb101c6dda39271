/*
 * Exposes the app's JPUSH_MESSAGE permission name as a string constant.
 */
package health.linktop.wtb;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="health.linktop.wtb.permission.JPUSH_MESSAGE";
    }
}
