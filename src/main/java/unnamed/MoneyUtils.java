package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {
    /**
     * dividend / divisor rounded half up to scale decimals, e.g. ("12345", "100", 2) gives "123.45";
     * an empty string when either is not a number or the divisor is zero.
     */
    public static String divide(String dividend, String divisor, int scale) {
        try {
            return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Whether both are numbers of the same value ("0" equals "0.00"); false when either is not a number.
     */
    public static boolean isEqual(String first, String second) {
        try {
            return new BigDecimal(first).compareTo(new BigDecimal(second)) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Digits only, so the value reads as a whole number.
     */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("[0-9]+");
    }
}
