package com.daldavel.module;

import com.daldavel.module.inapp.SelectTargetCallback;

class C2SModuleInappTargetListener implements SelectTargetCallback {
	private final C2SModuleArgument targetingArg;
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	C2SModuleInappTargetListener(C2SModuleArgument argument, C2SModuleCompletionHandler handler){
		this.targetingArg = argument;
		this.handlerForCompletion = handler;
	}

	public void TARGETING_SUCCESS(int targetType) {
		if (targetType == 8) {
			C2SModuleInapp.inapp.libInApp.iapUninitialize();
			C2SModuleInapp.inapp.helper.setInappTarget(targetType);
			boolean showLog = this.targetingArg.getBoolean("showLog");
			boolean autoResolve = this.targetingArg.getBoolean("autoVerify");
			String appId = C2SModuleAppInfo.getInstance().getAppId();
			if (this.targetingArg.containsKey("inappId")) {
				appId = this.targetingArg.getString("inappId");
			}
			String[] pidList = null;
			Object[] pidObjects = (Object[]) this.targetingArg.getObject("pidList");
			if (pidObjects != null) {
				pidList = new String[pidObjects.length];
				int index = 0;
				for (Object object : pidObjects) {
					if (!(object instanceof String)) {
						break;
					}
					pidList[index] = (String) object;
					index++;
				}
			}

			if (pidList == null) {
				C2SModuleInapp.weakActivity.get().runOnUiThread(
						new NoPidList(this, this.handlerForCompletion, this.targetingArg));
			} else {
				C2SModuleInapp.inapp.libInApp.setLogged(showLog);
				C2SModuleInapp.inapp.libInApp.iapInitialize(targetType,
						pidList, appId, autoResolve);
			}
		} else {
			C2SModuleInapp.weakActivity.get().runOnUiThread(
					new TargetSelected(this, this.handlerForCompletion, this.targetingArg));
		}
	}

	public void TARGETING_FAILED(int error) {
		C2SModuleInapp.weakActivity.get().runOnUiThread(
				new TargetingFailed(this, this.handlerForCompletion, this.targetingArg, error));
	}

	static class NoPidList implements Runnable {
		final /* synthetic */ C2SModuleInappTargetListener outer;

		private final C2SModuleCompletionHandler handlerForCompletion;
		private final C2SModuleArgument targetingArg;

		NoPidList(C2SModuleInappTargetListener listener, C2SModuleCompletionHandler handler, C2SModuleArgument argument){
			super();
			outer = listener;
			this.handlerForCompletion = handler;
			this.targetingArg = argument;
		}

		public void run() {
			C2SModuleError error = new C2SModuleError("pid list is empty",
					C2SModuleError.Code.InvalidArg);
			handlerForCompletion.onComplete(targetingArg, error);
		}
	}

	static class TargetingFailed implements Runnable {
		final /* synthetic */ C2SModuleInappTargetListener outer;

		private final C2SModuleCompletionHandler handlerForCompletion;
		private final C2SModuleArgument targetingArg;
		private final int error;

		TargetingFailed(C2SModuleInappTargetListener listener, C2SModuleCompletionHandler handler, C2SModuleArgument argument, int error){
			super();
			outer = listener;
			this.handlerForCompletion = handler;
			this.targetingArg = argument;
			this.error = error;
		}

		public void run() {
			handlerForCompletion.onComplete(targetingArg,
					new C2SModuleError("targeting failed : " + error,
							C2SModuleError.Code.Fail));
		}
	}

	static class TargetSelected implements Runnable {
		final C2SModuleInappTargetListener outer;
		private final C2SModuleCompletionHandler handlerForCompletion;
		private final C2SModuleArgument targetingArg;

		TargetSelected(C2SModuleInappTargetListener listener, C2SModuleCompletionHandler handler, C2SModuleArgument argument) {
			outer = listener;
			this.handlerForCompletion = handler;
			this.targetingArg = argument;
		}

		public void run() {
			handlerForCompletion.onComplete(targetingArg, new C2SModuleError());
		}
	}
}
