// The player that the offerwall shows its offers to (set at login and before each show).
package com.daldavel.module.offerwall;

public class OfferwallData {
    private static String uid = null;

    public static void setUID(String uid) {
        OfferwallData.uid = uid;
    }

    static String getUID() {
        return uid;
    }
}
