/*
 * Holds one process-wide mutable string, starting empty.
 */
package shared;

public class SharedText {
    public static String text = "";
}
