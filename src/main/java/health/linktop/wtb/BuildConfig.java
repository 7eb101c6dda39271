package health.linktop.wtb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
