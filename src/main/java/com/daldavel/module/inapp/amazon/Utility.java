/*
 * Holds the module's string table and a nonce registry. getString turns a STRING_* index into text
 * by remapping that row's character codes and Base64-decoding the result through Apache Commons
 * Codec, loaded by reflection; BillingDatabase takes every database, table and column name from
 * it. The nonce methods share one static set of random longs: createNonce adds a value,
 * isNonceKnown checks it and removeNonce drops it.
 */
package com.daldavel.module.inapp.amazon;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

// 프로젝트에 사용하는 스트링의 경우 모두 Utility쪽으로 모두 중복을 제거하여 모아놓았다.
// 사용시 getString함수에 타입으로 스태틱멤버변수를 넣어주면 변환된 스트링을 전달한다.
public class Utility
{
	// static member..
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Static, so every caller in the process shares one set; entries stay until removeNonce is
	 * called with the same value.
	 */
	private static HashSet<Long> mNonces = new HashSet<Long>();
	/**
	 * Draws 64 random bits and records them before returning; if the same value is drawn twice,
	 * the set holds it once and one removeNonce forgets it.
	 */
	public static long createNonce()
	{
		long nonce = RANDOM.nextLong();
		mNonces.add(nonce);
		return nonce;
	}

	/**
	 * Removing an unknown value does nothing.
	 */
	public static void removeNonce(long nonce)
	{
		mNonces.remove(nonce);
	}

	/**
	 * True only for a value returned by createNonce and not yet removed.
	 */
	public static boolean isNonceKnown(long nonce)
	{
		return mNonces.contains(nonce);
	}
	// nonce

	// simple string obfuscator... 
	public static final int STRING_DATABASE_NAME							= 0;
	/**
	 * Each constant is a row index into STRING_SET, so the values must stay 0 to 31 in the same
	 * order as the rows; a new string means appending a row and using 32.
	 */
	public static final int STRING_DATABASE_TABLE_NAME						= 1;
	public static final int STRING_DATABASE_SUBTABLE_NAME					= 2;
	public static final int STRING_DATABASE_TRDTABLE_NAME					= 3;
	public static final int STRING_VERIFY_SERVER_NAME						= 4;
	public static final int STRING_VERIFY_TEST_SERVER_NAME					= 5;
	public static final int STRING_LOG_SERVER_NAME							= 6;
	public static final int STRING_LOG_TEST_SERVER_NAME						= 7;
	public static final int STRING_DATABASE_TABLE_ID						= 8;
	public static final int STRING_DATABASE_SUBTABLE_ID						= 9;
	public static final int STRING_DATABASE_TRDTABLE_ID						= 10;
	public static final int STRING_DATABASE_TABLE_USERID					= 11;
	public static final int STRING_DATABASE_TABLE_TOKEN						= 12;
	public static final int STRING_DATABASE_TABLE_SKU						= 13;
	public static final int STRING_DATABASE_TABLE_STATE						= 14;
	public static final int STRING_DATABASE_TABLE_RECEIVE_DATA				= 15;
	public static final int STRING_DATABASE_TABLE_REQUESTID					= 16;
	public static final int STRING_DATABASE_TABLE_QUANTITY					= 17;
	public static final int STRING_DATABASE_TABLE_UID						= 18;
	public static final int STRING_DATABASE_TABLE_TRID						= 19;
	public static final int STRING_DATABASE_SUBTABLE_USERID					= 20;
	public static final int STRING_DATABASE_SUBTABLE_STATE					= 21;
	public static final int STRING_DATABASE_SUBTABLE_SKU					= 22;
	public static final int STRING_DATABASE_SUBTABLE_UID					= 23;
	public static final int STRING_DATABASE_SUBTABLE_TOKEN					= 24;
	public static final int STRING_DATABASE_SUBTABLE_STATEVALUE				= 25;
	public static final int STRING_DATABASE_TABLE_MARKETPLACE				= 26;
	public static final int STRING_DATABASE_LOG_DATA						= 27;
	public static final int STRING_SANDBOX_DATABASE_NAME					= 28;
	public static final int STRING_SANDBOX_VERIFY_SERVER_NAME				= 29;
	public static final int STRING_SANDBOX_LOG_SERVER_NAME					= 30;
	/**
	 * The highest index; STRING_SET has one row per constant, 32 in all.
	 */
	public static final int STRING_DATABASE_TABLE_ITEMPRICE					= 31;
	
	// indexed by the STRING_* constants above
	private static final int[][] STRING_SET = 
	{
		{121,90,106,90,120,55,56,80,120,90,101,89,109,116,67,54,110,90,121,53,109,90
		,121,55,109,116,97,90,110,90,121,53,110,116,101,89,109,74,71,54,110,74,101,55,
		109,118,49,88,109,74,101,88,109,116,75,56,110,74,67,89,110,74,75,54,110,90,
		113,53,111,100,117,85,122,103,105,61},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,68,103,102,73,66,103,117,61},
		
		{67,55,118,85,122,103,118,75,120,54,114,72,121,77,88,76},
		
		{66,103,48,78,120,54,114,72,121,77,88,76},
		
		{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,
		108,77,110,85,108,55,110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,
		52,78,108,54,122,76,67,77,76,77,69,115,52,74,109,78,109,61},
		
		{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,
		118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,
		76,85,122,89,48,55,122,120,106,80,122,78,75,85,121,90,106,90},
		
		{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,
		108,77,110,85,108,55,110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,
		52,78,108,55,88,86,122,89,52,74,109,78,109,61},
		
		{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,
		118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,
		76,85,122,89,48,83,66,55,67,85,121,90,106,90},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,65,55,118,52},
		
		{67,55,118,85,122,103,118,75,120,55,84,76,69,113,61,61},
		
		{66,103,48,78,120,55,84,76,69,113,61,61},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,68,120,110,76,67,77,76,75},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,68,103,48,82,122,119,53,61},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,67,55,84,56},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,67,54,114,72,68,103,117,61},
		
		{67,104,118,89,121,55,72,72,67,55,118,70,67,77,118,74,122,119,76,55,122,113,61,61},
		
		{67,77,118,88,68,119,118,90,68,102,48,80,122,97,61,61},
		
		{67,120,118,72,66,78,114,80,68,104,75,61},
		
		{68,119,52,80,67,120,118,76,65,119,113,61},
		
		{68,104,106,72,66,78,110,72,121,54,114,80,66,55,52,80,122,97,61,61},
		
		{67,55,118,85,122,103,118,75,120,54,118,90,122,120,106,80,122,97,61,61},
		
		{67,55,118,85,122,103,118,75,120,54,110,57,121,120,114,76},
		
		{67,55,118,85,122,103,118,75,120,54,110,82,68,113,61,61},
		
		{67,55,118,85,122,103,118,75,120,55,72,56,121,78,118,80,122,97,61,61},
		
		{67,55,118,85,122,103,118,75,120,54,114,86,65,55,118,85},
		
		{67,55,118,85,122,103,118,75,120,54,110,57,121,120,114,76,68,77,102,83,68,119,117,61},
		
		{121,55,48,83,120,55,56,72,67,77,84,76,68,104,98,83,121,119,110,76},
		
		{66,103,48,78,120,55,114,72,68,103,101,61},
		
		{67,55,102,85,122,99,56,74,109,78,110,70,66,119,76,70,109,116,105,88,110,90,
		67,54,110,74,71,90,110,74,121,88,109,100,109,54,110,74,71,56,109,116,105,89,
		111,100,67,55,109,116,121,88,120,90,101,89,109,116,101,88,111,116,117,55,
		110,90,105,55,111,116,67,54,110,100,71,53,110,115,52,75,121,71,61,61},
		
		{65,104,114,57,67,104,109,51,108,89,48,90,121,119,52,75,121,77,48,53,108,120,109,85,
		121,55,48,84,109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,
		121,77,76,83,66,103,76,85,122,89,48,55,122,120,106,80,122,78,75,85,121,90,106,90},
		
		{65,104,114,57,67,104,109,51,108,89,48,90,121,119,52,75,121,77,48,53,108,120,109,85,121,55,48,84,
		109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,
		76,85,122,89,48,83,66,55,67,85,121,90,106,90},
		
		{121,55,48,83,120,55,76,57,122,119,56,87,67,77,76,74,122,113,61,61}
	};
	
	
	
	
	// code for description 
	public static String getString(int type)
	{
		// Stays empty only if UTF-8 conversion throws; if decoding fails, decodeBase64 returns
		// null and new String throws a NullPointerException instead.
		String baseString = "";		
    	
		// A type outside 0 to 31 throws ArrayIndexOutOfBoundsException here.
		byte [] baseByte = new byte[STRING_SET[type].length];
		
		// description & make the obfuscand string
    	for (int i =0; i < STRING_SET[type].length; i++)
    	{
    		// Each entry is narrowed to a byte, so only its low 8 bits are kept.
    		byte value = (byte)STRING_SET[type][i];
    		
    		// swap letter case, mirror digits, then base64-decode
    		if ((value >= 65) && (value <= 90))
    			value+=32;
    		else if ((value >= 97) && (value <= 122)) // reverse
    			value-=32;
    		else if ((value >= 48) && (value <= 57))  // reverse
    			value = (byte) (105 - value);
    		
    		// Worked example: 72 becomes 104, 104 becomes 72, 50 becomes 55, and 61 passes
    		// unchanged because it lies outside all three ranges; every mapping is its own
    		// inverse.
    		baseByte[i] = (byte) value;
    	}
    	
    	try
    	{
    		// The remapped bytes must form valid Base64 text for the codec to decode.
    		byte [] decodedByte = decodeBase64(baseByte);
    		
    		// The decoded bytes are read as UTF-8 to give the returned string.
    		baseString = new String(decodedByte, "UTF-8");
    	} 
    	catch (UnsupportedEncodingException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return baseString;
	}
	
	
	/**
	 * Looks up the codec class and its static decodeBase64 at call time, so it needs Apache
	 * Commons Codec at runtime; any failure prints the stack trace and returns null.
	 */
	public static byte[] decodeBase64(byte[] data)
	{
        Class<?> base64 = null;
        byte[] retrunData = null;
        
		try 
		{
			base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Method encode = base64.getMethod("decodeBase64", byte[].class);
			// The method is static, so the first argument to invoke is ignored.
			retrunData = (byte[])encode.invoke(base64, data);
		}
        catch (Exception e) 
       	{
        	e.printStackTrace();
        	return null;
        }		
		
        return retrunData;
	}
}
