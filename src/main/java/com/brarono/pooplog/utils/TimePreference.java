package com.brarono.pooplog.utils;

/**
 * Reads the hour and minute of a reminder time stored as "HH:mm".
 */
public abstract class TimePreference {

    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }
}
