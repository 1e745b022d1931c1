package com.daldavel.module;

/**
 * Receives the results that have no completion handler of their own, with the call they answer.
 */
public interface C2SModuleResultDelegate {
	void C2SModuleResult(C2SModuleApi cmd, C2SModuleArgument args, C2SModuleError error);
}
