package com.daldavel.module;

class C2SModuleInappClosure4x2 implements Runnable {
	final C2SModuleInappClosure4 outer;
	private final C2SModuleCompletionHandler handlerForCompletion;
	private final C2SModuleArgument targetingArg;

	C2SModuleInappClosure4x2(C2SModuleInappClosure4 c2sModuleInapp, C2SModuleCompletionHandler handler, C2SModuleArgument argument) {
		outer = c2sModuleInapp;
		this.handlerForCompletion = handler;
		this.targetingArg = argument;
	}

	public void run() {
		handlerForCompletion.onComplete(targetingArg, new C2SModuleError());
	}
}
