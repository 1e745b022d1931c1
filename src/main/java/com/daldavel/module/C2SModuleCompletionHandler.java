package com.daldavel.module;

public interface C2SModuleCompletionHandler {
	void onComplete(C2SModuleArgument argument, C2SModuleError error);
}
