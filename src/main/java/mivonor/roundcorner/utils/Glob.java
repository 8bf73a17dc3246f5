package mivonor.roundcorner.utils;

public class Glob {

    /**
     * Public and not final, so any class can reassign it.
     */
    public static String tap_id = "YOUR_TAP_ID";
}
