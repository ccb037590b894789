package h1;

/** Range helpers called by the widget code. */
public final class Ranges {
    private Ranges() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
