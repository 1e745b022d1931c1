package com.daldavel.module;

/**
 * Receives the result of one bridge call.
 */
public interface C2SModuleCompletionHandler {
	void onComplete(C2SModuleArgument argument, C2SModuleError error);
}
