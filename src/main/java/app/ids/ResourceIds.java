/*
 * Holds two integer constants, each assigned once in the static initializer.
 */
package app.ids;

// Raw Android resource ids
public final class ResourceIds {
    public static final int first;
    public static final int second;

    static {
        // Assigned here, so they aren't compile-time constants or switch labels.
        first = 2131361794;
        second = 2131361806;
    }
}
