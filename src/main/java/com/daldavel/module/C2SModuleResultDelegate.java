package com.daldavel.module;

public interface C2SModuleResultDelegate {
	void C2SModuleResult(C2SModuleApi cmd, C2SModuleArgument args, C2SModuleError error);
}
