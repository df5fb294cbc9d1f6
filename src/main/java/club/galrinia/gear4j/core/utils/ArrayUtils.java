/*
 * Reports whether an array is non-null and holds at least one element.
 */
package club.galrinia.gear4j.core.utils;

public class ArrayUtils {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
