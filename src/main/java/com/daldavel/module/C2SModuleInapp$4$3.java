package com.daldavel.module;

class C2SModuleInapp$4$3 implements Runnable {
	final /* synthetic */ C2SModuleInappClosure4 outer;

	private final C2SModuleCompletionHandler handlerForCompletion;
	private final C2SModuleArgument targetingArg;
	private final int error;

	C2SModuleInapp$4$3(C2SModuleInappClosure4 c2sModuleInapp, C2SModuleCompletionHandler handler, C2SModuleArgument argument, int val){
		super();
		outer = c2sModuleInapp;
		this.handlerForCompletion = handler;
		this.targetingArg = argument;
		this.error = val;
	}

	public void run() {
		int i = error;
		handlerForCompletion.onComplete(targetingArg,
				new C2SModuleError("targeting failed : " + i,
						C2SModuleError.Code.Fail));
	}
}
