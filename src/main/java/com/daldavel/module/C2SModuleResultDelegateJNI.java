/*
 * Sends module results to native code: the arguments are serialized to JSON, the error is split
 * into a code and message, and both go to the native method along with the command ordinal.
 */
package com.daldavel.module;

public class C2SModuleResultDelegateJNI implements C2SModuleResultDelegate {

	private long nativePointer = 0;

	@Override
	public void C2SModuleResult(C2SModuleApi cmd, C2SModuleArgument args, C2SModuleError error) {
		String jsonOutput = null;
		try {
			jsonOutput = C2SModule.gson.toJson(args);
		} catch (Exception e) { }

		// A null error is sent as code 0 with a null message; if serialization fails, the JSON
		// sent is null.
		int errorCode = 0;
		String errorMessage = null;
		if (error != null) {
			errorCode = error.getCode().getValue();
			errorMessage = error.getMessage();
		}
		JNIResultDelegate(nativePointer, cmd.ordinal(), jsonOutput, errorCode, errorMessage);
	}

	public C2SModuleResultDelegateJNI(long nativePointer) {
		this.nativePointer = nativePointer;
	}

	private native static void JNIResultDelegate(long _nativePointer, int cmd, String json, int code, String message);
}
