/*
 * Supplies database, table, column and server name strings by index, plus a set of random nonces.
 * getString turns one row of STRING_SET into text by remapping each character code and then
 * Base64-decoding it through Apache Commons Codec, which is loaded by reflection. BillingDatabase
 * calls getString for every name each time it builds SQL, so changing a row changes the schema
 * names. The nonce methods share one static HashSet: createNonce adds to it, isNonceKnown checks
 * it and removeNonce drops from it.
 */
package com.daldavel.module.inapp.ozstore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility {
	/**
	 * Each constant is a row index into STRING_SET, whose 22 rows match indexes 0 to 21; any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int STRING_DATABASE_NAME = 0;
	public static final int STRING_DATABASE_TABLE_NAME = 1;
	public static final int STRING_DATABASE_SUBTABLE_NAME = 2;
	public static final int STRING_VERIFY_SERVER_NAME = 3;
	public static final int STRING_VERIFY_TEST_SERVER_NAME = 4;
	public static final int STRING_LOG_SERVER_NAME = 5;
	public static final int STRING_LOG_TEST_SERVER_NAME = 6;
	public static final int STRING_DATABASE_ID = 7;
	public static final int STRING_DATABASE_PID = 8;
	public static final int STRING_DATABASE_QUANTITY = 9;
	public static final int STRING_DATABASE_UID = 10;
	public static final int STRING_DATABASE_TRID = 11;
	public static final int STRING_DATABASE_RESULT = 12;
	public static final int STRING_DATABASE_ERROR_VALUE = 13;
	public static final int STRING_DATABASE_ERROR_CODE = 14;
	public static final int STRING_DATABASE_DATELOCAL = 15;
	public static final int STRING_DATABASE_RECEIVE_DATA = 16;
	public static final int STRING_DATABASE_LOG_DATA = 17;
	public static final int STRING_DATABASE_RECEIPT = 18;  //사용안함
	public static final int STRING_DATABASE_ORDERVALUE = 19;
	public static final int STRING_DATABASE_UKEY = 20;
	public static final int STRING_DATABASE_TXID = 21;

	public static long createNonce() {
		// Draws a 64-bit value from SecureRandom and registers it, so isNonceKnown returns true
		// for it until removeNonce is called.
		long retval = sRandom.nextLong();
		sKnownNonces.add(retval);
		return retval;
	}

	public static void removeNonce(long nonce) {
		sKnownNonces.remove(nonce);
	}

	public static boolean isNonceKnown(long nonce) {
		return sKnownNonces.contains(nonce);
	}

	private static final SecureRandom sRandom = new SecureRandom();
	/**
	 * Grows by one entry per createNonce call and shrinks only through removeNonce; the longs are
	 * boxed on add, remove and lookup.
	 */
	private static HashSet<Long> sKnownNonces = new HashSet<Long>();
	
	/**
	 * One row per index constant, and each int is a character code fed to getString's remapping.
	 */
	private static final int[][] STRING_SET = {
		{66,54,80,90,68,103,48,89,122,119,106,80,66,103,88,80,66,77,67,85,122,103,105,61},
		{67,104,118,89,121,55,72,72,67,55,117,61},
		{66,103,48,78},
		{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,108,77,110,85,108,55,110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,52,78,108,54,122,76,67,77,76,77,69,115,52,74,109,78,109,61},
		{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,89,48,55,122,120,106,80,122,78,75,85,121,90,106,90},
		{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,108,77,110,85,108,55,110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,52,78,108,55,88,86,122,89,52,74,109,78,109,61},
		{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,89,48,83,66,55,67,85,121,90,106,90},
		{66,54,106,75,122,120,106,82,122,120,75,61},
		{67,104,106,86,122,104,118,74,68,103,76,75},
		{67,120,118,72,66,78,114,80,68,104,75,61},
		{68,119,52,80,67,120,118,76,65,119,113,61},
		{68,104,106,72,66,78,110,72,121,54,114,80,66,55,52,80,122,97,61,61},
		{66,119,102,82,122,120,114,89,122,120,110,56,66,104,113,61},
		{66,119,102,82,122,120,114,76,67,78,106,86,67,78,122,72,66,104,118,76},
		{66,119,102,82,122,120,114,76,67,78,106,86,67,77,110,86,122,103,117,61},
		{67,104,118,89,121,55,72,72,67,55,118,75,68,103,76,84,122,113,61,61},
		{67,77,118,74,122,119,76,55,122,119,114,84,122,120,110,90,121,119,68,76},
		{67,55,118,85,122,103,118,75,66,103,48,78,122,103,102,57,121,113,61,61},
		{66,119,102,89,65,55,118,57,67,77,118,74,122,119,76,87,68,97,61,61},
		{66,54,106,75,122,120,106,70,68,77,102,83,68,119,117,61},
		{66,54,80,90,68,103,48,89,122,118,48,56,65,55,118,52},
		{66,54,80,90,68,103,48,89,122,118,48,57,69,103,76,75},
	};
	
	// Swaps letter case and mirrors digits, then Base64-decodes the result
	public static String getString(int index)
	{
		byte[] buff = new byte[STRING_SET[index].length];
		for(int i = 0; i < STRING_SET[index].length; i++){
			byte temp = (byte)STRING_SET[index][i];
			// Upper case codes 65–90 gain 32 and lower case 97–122 lose 32, so 65 becomes 97;
			// digits become 105 minus their code, so 48 becomes 57 and 50 becomes 55; other codes
			// such as 61 pass through unchanged.
			if((temp >= 65 && temp <= 90)){
				temp += 32;
			}else if(temp >= 97 && temp <= 122){
				temp -= 32;
			}else if(temp >= 48 && temp <= 57){
				temp = (byte)(105 + (temp * -1));
			}
			buff[i] = (byte)temp;
		}
		// Stays empty only if the UTF-8 charset is reported as unsupported.
		String returnString = "";
		try {
			returnString = new String(decodeBase64(buff), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnString;
	}
	public static byte[] decodeBase64(byte[] data) {
		byte[] retval = null;
		try {
			// Looks the codec class up by name at run time, so there is no compile-time dependency
			// on it; decodeBase64 is static, so the object passed to invoke is ignored.
			Class<?> cls = Class.forName("org.apache.commons.codec.binary.Base64");
			Method m = cls.getMethod("decodeBase64", byte[].class);
			retval = (byte[])m.invoke(cls, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}
}
