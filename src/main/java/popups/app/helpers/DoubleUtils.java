/*
 * Parses trimmed text to a double, returning 0 for null, blank or unparsable input.
 */
package popups.app.helpers;

public class DoubleUtils {

    public static double getDouble(String value) {
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
