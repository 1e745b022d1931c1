package com.daldavel.module;

class C2SModuleHivePromotion$6$2 implements Runnable {
	final /* synthetic */ C2SModuleHivePromotionClosure6 outer;

	private final C2SModuleArgument argument;

	C2SModuleHivePromotion$6$2(C2SModuleHivePromotionClosure6 closure, C2SModuleArgument argument) {
		super();
		outer = closure;
		this.argument = argument;
	}

	public void run() {
		C2SModuleHivePromotion.delegate.C2SModuleResult(
				C2SModuleApi.HivePromotionPlayback, this.argument, null);
	}
}
