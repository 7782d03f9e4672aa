package util;

/**
 * Process-wide state shared by the application and the screens.
 */
public final class AppState {
    /**
     * True once the app has gone to the background (ON_STOP), false again 2 s after it resumes.
     */
    public static volatile boolean isInBackground;

    private AppState() {
    }
}
