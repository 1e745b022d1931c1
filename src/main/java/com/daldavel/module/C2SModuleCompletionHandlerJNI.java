/*
 * Passes a completion result to native code: the argument is turned into JSON text and the error
 * into a code and a message, then both go to JNIComplete with the stored native handle.
 */
package com.daldavel.module;

public class C2SModuleCompletionHandlerJNI implements C2SModuleCompletionHandler {
	private long handler;
	
	public C2SModuleCompletionHandlerJNI(long handler) {
		this.handler = handler;
	}
	
	@Override
	public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
		String jsonStr = null;
		try {
			jsonStr = C2SModule.gson.toJson(argument);
		} catch (Exception e) {
		}
		
		// Code 0 and a null message stand for no error.
		int code = 0;
		String message = null;
		if (error != null) {
			code = error.getCode().getValue();
			message = error.getMessage();
		}
		
		JNIComplete(handler, jsonStr, code, message);
	}
	
	private native void JNIComplete(long handler, String json, int code, String message);
}
