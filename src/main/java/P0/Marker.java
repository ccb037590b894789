package P0;

/** Marks the parameter of a constructor that only delegates to the default one. */
public final class Marker {
    private Marker() {
    }
}
