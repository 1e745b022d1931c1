package com.daldavel.module.inapp.plasma;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class Utility
{
    private static final int[][] STRING_SET = {
        {67, 103, 88, 72, 67, 55, 56, 72, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 52, 75, 121, 71, 61, 61},
        {67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 117, 61},
        {66, 103, 48, 78},
        {65, 120, 114, 76, 66, 119, 88, 80, 67, 54, 113, 61},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 54, 122, 76, 67, 77, 76, 77, 69, 115, 52, 74, 109, 78, 109, 61},
        {65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 88, 86, 122, 89, 52, 74, 109, 78, 109, 61},
        {65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 80, 122, 97, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 80, 68, 103, 118, 84},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 90, 68, 103, 48, 89, 122, 113, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 74, 66, 54, 118, 85, 68, 104, 106, 52, 120, 55, 110, 86, 122, 103, 117, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 57, 65, 119, 56, 76},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 89, 122, 120, 110, 56, 66, 104, 113, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 57, 67, 77, 102, 85, 67, 55, 102, 74, 68, 103, 76, 86, 66, 71, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 74, 66, 55, 52, 90, 68, 119, 56, 72, 121, 77, 88, 76},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 78, 122, 119, 102, 89, 122, 55, 118, 85},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 75, 122, 120, 122, 80, 121, 55, 118, 80, 122, 97, 61, 61},
        {66, 103, 48, 78, 120, 55, 56, 76, 67, 54, 110, 72, 122, 55, 117, 61},
        {65, 120, 114, 76, 66, 118, 48, 80, 122, 97, 61, 61},
        {65, 120, 114, 76, 66, 118, 48, 85, 121, 119, 56, 76},
        {65, 120, 114, 76, 66, 118, 48, 75, 122, 120, 110, 74},
        {65, 120, 114, 76, 66, 118, 48, 87, 67, 77, 76, 74, 122, 113, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 57, 65, 119, 56, 76, 120, 55, 88, 86, 121, 55, 102, 83},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 90, 68, 103, 102, 57, 122, 113, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 77, 122, 120, 114, 74, 65, 103, 118, 75, 120, 55, 110, 79, 121, 119, 52, 85, 122, 119, 87, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 77, 122, 120, 114, 74, 65, 103, 118, 75, 120, 54, 110, 57, 66, 54, 106, 76},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 90, 122, 119, 88, 76, 121, 54, 114, 76, 122, 102, 48, 74, 65, 103, 102, 85, 66, 77, 118, 83},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 90, 122, 119, 88, 76, 121, 54, 114, 76, 122, 102, 48, 90, 68, 103, 48, 89, 122, 113, 61, 61},
        {67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 77, 66, 103, 102, 78, 67, 87, 61, 61},
        {67, 55, 102, 85, 122, 99, 56, 87, 66, 103, 102, 90, 66, 119, 102, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 77, 114, 73},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90}
    };

    // Dialog texts, in the device's language (Korean or English).
    public static String in_app_purchase, invalid_iap_package, msg_authentication_has_been_cancelled,
        dlg_title_samsungaccount_authentication, dlg_title_payment_cancelled, dlg_msg_payment_cancelled,
        dlg_title_payment_error, msg_payment_was_not_processed_successfully, msg_iap_service_bind_failed;

    public static void setLanguageString(Activity activity) {
        boolean ko = "ko".equals(activity.getResources().getConfiguration().locale.getLanguage());
        in_app_purchase = ko ? "인앱 결제" : "In-App Purchase";
        invalid_iap_package = ko ? "유효하지 않은 인앱 결제 패키지입니다." : "The In-App Purchase package is not valid.";
        msg_authentication_has_been_cancelled = ko ? "인증이 취소되었습니다." : "Authentication has been cancelled.";
        dlg_title_samsungaccount_authentication = ko ? "삼성 계정 인증" : "Samsung account authentication";
        dlg_title_payment_cancelled = ko ? "결제 취소" : "Payment cancelled";
        dlg_msg_payment_cancelled = ko ? "결제가 취소되었습니다." : "Payment has been cancelled.";
        dlg_title_payment_error = ko ? "결제 오류" : "Payment error";
        msg_payment_was_not_processed_successfully = ko ? "결제가 정상적으로 처리되지 않았습니다." : "Payment was not processed successfully.";
        msg_iap_service_bind_failed = ko ? "인앱 결제 서비스에 연결하지 못했습니다." : "Could not connect to the In-App Purchase service.";
    }

    // Swaps the case of letters and mirrors digits, then Base64-decodes the result.
    public static String getString(int idx) {
        byte[] data = new byte[STRING_SET[idx].length];
        for (int i = 0; i < STRING_SET[idx].length; i++) {
            int c = (byte)STRING_SET[idx][i];
            if ((c >= 65 && c <= 90)) {
                c += 32;
            }
            else if ((c >= 97 && c <= 122)) {
                c -= 32;
            }
            else if ((c >= 48 && c <= 57)) {
                c = (105-c);
            }
            data[i] = (byte)c;
        }
        String str = "";
        try {
            str = new String(decodeBase64(data), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    // Resolves the codec through reflection; returns null if it is unavailable.
    public static byte[] decodeBase64(byte[] data) {
        byte[] decodeData = null;
        try {
            Class<?> base64 = Class.forName("org.apache.commons.codec.binary.Base64");
            Method decodeBase64 = base64.getMethod("decodeBase64", byte[].class);
            decodeData = (byte[])decodeBase64.invoke(base64, new Object[] { data });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decodeData;
    }
}
