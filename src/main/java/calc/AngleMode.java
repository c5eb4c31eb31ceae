/*
 * Keeps the calculator's angle unit in a flag and sets mXparser's global mode to match. convert
 * re-applies the flag to the parser whenever it is called.
 */
package calc;

import org.mariuszgromada.math.mxparser.mXparser;

/**
 * The unit of trigonometric arguments and results. mXparser keeps it in one global setting.
 */
public class AngleMode {

    /**
     * Starts as degrees, the same unit init sets.
     */
    private static boolean degrees = true;

    public static void init() {
        useDegrees();
    }

    public static void useDegrees() {
        degrees = true;
        mXparser.setDegreesMode();
    }

    public static void useRadians() {
        degrees = false;
        mXparser.setRadiansMode();
    }

    /**
     * Applies the chosen unit to the parser again, in case other code changed it, and returns the
     * text unchanged.
     */
    public static String convert(String text) {
        if (degrees)
            mXparser.setDegreesMode();
        else
            mXparser.setRadiansMode();
        return text;
    }
}
