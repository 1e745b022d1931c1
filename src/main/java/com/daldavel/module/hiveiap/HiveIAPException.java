/*
 * A checked exception that carries a HiveIAPResult, with the result's getResultMsg() as its
 * message. The level-based constructors build that result first; the level-and-Exception form uses
 * the cause's toString() as the message.
 */
package com.daldavel.module.hiveiap;

public class HiveIAPException extends Exception {
	
	HiveIAPResult mResult;

	public HiveIAPException(HiveIAPResult result, Exception cause) {
		super(result.getResultMsg(), cause);
		mResult = result;
	}

	public HiveIAPException(HiveIAPResult result) {
		this(result, null);
	}

	public HiveIAPException(int level, String message) {
		this(new HiveIAPResult(level, message));
	}

	public HiveIAPException(int level, Exception exception) {
		this(new HiveIAPResult(level, exception.toString()), exception);
	}

	public HiveIAPException(int level, String message, Exception cause) {
		this(new HiveIAPResult(level, message), cause);
	}
	
	public HiveIAPResult getHiveIAPResult() {
		return mResult;
	}
}
