package app.text;

public final class StringMatcher {
    private StringMatcher() {
    }

    /**
     * Whether text contains other, compared case-sensitively.
     */
    public static boolean contains(String text, String other) {
        return text.contains(other);
    }
}
