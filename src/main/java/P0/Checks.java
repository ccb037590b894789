package P0;

import java.util.Objects;

/** Null checks and null-safe equality called by the widget code. */
public final class Checks {
    private Checks() {
    }

    public static void requireNonNullParam(String name, Object value) {
        Objects.requireNonNull(value, () -> "Parameter specified as non-null is null: " + name);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static void requireNonNull(Object value) {
        Objects.requireNonNull(value);
    }
}
