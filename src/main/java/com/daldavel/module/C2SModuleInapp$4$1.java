package com.daldavel.module;

class C2SModuleInapp$4$1 implements Runnable {
	final /* synthetic */ C2SModuleInappClosure4 outer;

	private final C2SModuleCompletionHandler handlerForCompletion;
	private final C2SModuleArgument targetingArg;

	C2SModuleInapp$4$1(C2SModuleInappClosure4 c2sModuleInapp, C2SModuleCompletionHandler handler, C2SModuleArgument argument){
		super();
		outer = c2sModuleInapp;
		this.handlerForCompletion = handler;
		this.targetingArg = argument;
	}

	public void run() {
		C2SModuleError error = new C2SModuleError("pid list is empty",
				C2SModuleError.Code.InvalidArg);
		handlerForCompletion.onComplete(targetingArg, error);
	}
}
