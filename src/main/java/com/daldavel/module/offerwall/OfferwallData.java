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
