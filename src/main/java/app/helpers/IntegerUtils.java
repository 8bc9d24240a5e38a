package app.helpers;

public abstract class IntegerUtils {

    /**
     * A missing count reads as 0.
     */
    public static int orZero(Integer value) {
        return value != null ? value : 0;
    }
}
