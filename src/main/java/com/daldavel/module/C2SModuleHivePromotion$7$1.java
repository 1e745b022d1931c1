package com.daldavel.module;

class C2SModuleHivePromotion$7$1 implements Runnable {
	final /* synthetic */ C2SModuleHivePromotionClosure7 outer;

	private final C2SModuleArgument argument;

	C2SModuleHivePromotion$7$1(C2SModuleHivePromotionClosure7 closure, C2SModuleArgument argument) {
		super();
		outer = closure;
		this.argument = argument;
	}

	public void run() {
		C2SModuleHivePromotion.delegate.C2SModuleResult(
				C2SModuleApi.HivePromotionPlayback, this.argument, null);
	}
}
