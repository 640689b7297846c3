/*
 * Integer percentage helper: part 3 and total 4 give 300 / 4 = 75, and a total of 0 throws
 * ArithmeticException.
 */
package utils;

public final class MemoryUtils {

    /**
     * The percentage of part in total, truncated, as the storage screen computes its own.
     */
    public static long percentOf(long part, long total) {
        return part * 100L / total;
    }
}
