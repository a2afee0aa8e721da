package app.pedometer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
