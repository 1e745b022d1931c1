/*
 * Supplies fixed strings by index, decoding a row of a stored character-code table on each call,
 * and keeps a process-wide set of random nonces. BillingDatabase relies on getString for every
 * table name, column name and file name it uses.
 */
package com.daldavel.module.inapp.tstore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility
{
    /**
     * Each constant is a row index into STRING_SET. An index outside 0 through 24 makes getString
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int STRING_DATABASE_NAME         = 0;
    public static final int STRING_DATABASE_TABLE_NAME   = 1;
    public static final int STRING_DATABASE_SUBTABLE_NAME   = 2;
    public static final int STRING_VERIFY_SERVER_NAME         = 3;
    public static final int STRING_VERIFY_TEST_SERVER_NAME    = 4;
    public static final int STRING_LOG_SERVER_NAME            = 5;
    public static final int STRING_LOG_TEST_SERVER_NAME       = 6;
    public static final int STRING_ORDER_SERVER_NAME          = 7;
    public static final int STRING_ORDER_TEST_SERVER_NAME     = 8;
    public static final int STRING_DATABASE_ID           = 9;
    public static final int STRING_DATABASE_PID          = 10;
    public static final int STRING_DATABASE_QUANTITY     = 11;
    public static final int STRING_DATABASE_UID          = 12;
    public static final int STRING_DATABASE_TRANSACTION  = 13;
    public static final int STRING_DATABASE_RESULT       = 14;
    public static final int STRING_DATABASE_ERROR_VALUE  = 15;
    public static final int STRING_DATABASE_ERROR_CODE   = 16;
    public static final int STRING_DATABASE_ERROR_MSG    = 17;
    public static final int STRING_DATABASE_RECEIVE_DATA = 18;
    public static final int STRING_DATABASE_LOG_DATA     = 19;
    public static final int STRING_DATABASE_RECEIPT      = 20;
    public static final int STRING_DATABASE_ORDERVALUE   = 21;
    public static final int STRING_SANDBOX_DATABASE_NAME     = 22;
    public static final int STRING_SANDBOX_VERIFY_SERVER_NAME = 23;
    public static final int STRING_SANDBOX_LOG_SERVER_NAME    = 24;

    /**
     * Rows are character codes, stored in the order that matches the index constants above.
     * Changing a row or reordering rows changes the string every caller gets for that index.
     */
    private static final int[][] STRING_SET = {
        {68, 104, 110, 57, 66, 54, 106, 76, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 52, 75, 121, 71, 61, 61},
        {67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 117, 61},
        {66, 103, 48, 78},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 54, 122, 76, 67, 77, 76, 77, 69, 115, 52, 74, 109, 78, 109, 61},
        {65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 88, 86, 122, 89, 52, 74, 109, 78, 109, 61},
        {65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 68, 76, 68, 102, 48, 57, 65, 119, 113, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 78, 122, 120, 114, 70, 68, 103, 76, 75, 108, 77, 109, 89, 67, 87, 61, 61},
        {66, 54, 106, 75, 122, 120, 106, 82, 122, 120, 75, 61},
        {67, 104, 106, 86, 122, 104, 118, 74, 68, 103, 76, 75},
        {67, 120, 118, 72, 66, 78, 114, 80, 68, 104, 75, 61},
        {68, 119, 52, 80, 67, 120, 118, 76, 65, 119, 113, 61},
        {68, 104, 110, 57, 66, 54, 106, 76, 65, 119, 113, 61},
        {66, 119, 102, 82, 122, 120, 114, 89, 122, 120, 110, 56, 66, 104, 113, 61},
        {66, 119, 102, 82, 122, 120, 114, 76, 67, 78, 106, 86, 67, 78, 122, 72, 66, 104, 118, 76},
        {66, 119, 102, 82, 122, 120, 114, 76, 67, 78, 106, 86, 67, 77, 110, 86, 122, 103, 117, 61},
        {67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 75, 68, 103, 76, 84, 122, 113, 61, 61},
        {67, 77, 118, 74, 122, 119, 76, 55, 122, 119, 114, 84, 122, 120, 110, 90, 121, 119, 68, 76},
        {67, 55, 118, 85, 122, 103, 118, 75, 66, 103, 48, 78, 122, 103, 102, 57, 121, 113, 61, 61},
        {66, 119, 102, 89, 65, 55, 118, 57, 67, 77, 118, 74, 122, 119, 76, 87, 68, 97, 61, 61},
        {66, 54, 106, 75, 122, 120, 106, 70, 68, 77, 102, 83, 68, 119, 117, 61},
        {67, 55, 102, 85, 122, 99, 56, 57, 67, 54, 114, 86, 67, 77, 118, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 77, 114, 73},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
        {65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90}
    };

    /**
     * Shared by all callers. nextLong can return any long value, including negative numbers and
     * zero.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static, so the set lives for the whole process and is shared by every caller.
     */
    private static HashSet<Long> mNonces = new HashSet<Long>();

    /**
     * Generates a random nonce and remembers it until removeNonce is called. If the value is
     * already present, add changes nothing and the same number is still returned.
     */
    public static long createNonce() {
        long nonce = RANDOM.nextLong();
        mNonces.add(nonce);
        return nonce;
    }

    /**
     * Removing a nonce that was never created is a no-op.
     */
    public static void removeNonce(long nonce) {
        mNonces.remove(nonce);
    }

    /**
     * True for any value returned by createNonce that has not since been removed.
     */
    public static boolean isNonceKnown(long nonce) {
        return mNonces.contains(nonce);
    }

    // Swaps the case of letters and mirrors digits, then Base64-decodes the result.
    public static String getString(int idx) {
        // Builds a fresh byte array each call. Results are not cached, so every lookup repeats the
        // transform and the decode.
        byte[] data = new byte[STRING_SET[idx].length];
        for (int i = 0; i < STRING_SET[idx].length; i++) {
            int c = (byte)STRING_SET[idx][i];
            // For example, 'B' (66) becomes 'b' (98), and 'b' becomes 'B'. Bytes that are not
            // letters or digits, such as '=', pass through unchanged.
            if ((c >= 65 && c <= 90)) {
                c += 32;
                c = (byte)c;
            }
            else if ((c >= 97 && c <= 122)) {
                c -= 32;
                c = (byte)c;
            }
            else if ((c >= 48 && c <= 57)) {
                // Digits map as 48 to 57, 49 to 56, and so on. So '2' (50) becomes '7' (55), which
                // keeps the result inside the digit range.
                c = (105-c);
            }
            data[i] = (byte)c;
        }
        // Falls back to an empty string only if UTF-8 decoding is reported as unsupported.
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
            // Any lookup or invocation failure is printed and then reported to the caller as a
            // null result.
            e.printStackTrace();
        }
        return decodeData;
    }
}
