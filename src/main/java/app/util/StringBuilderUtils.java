package app.util;

public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    /**
     * Starts a builder holding the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
