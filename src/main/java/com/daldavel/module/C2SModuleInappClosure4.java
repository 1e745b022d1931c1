package com.daldavel.module;

import com.daldavel.module.inapp.SelectTargetCallback;

class C2SModuleInappClosure4 implements SelectTargetCallback {
	private final C2SModuleArgument targetingArg;
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	C2SModuleInappClosure4(C2SModuleArgument argument, C2SModuleCompletionHandler handler){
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
						new C2SModuleInapp$4$1(this, this.handlerForCompletion, this.targetingArg));
			} else {
				C2SModuleInapp.inapp.libInApp.setLogged(showLog);
				C2SModuleInapp.inapp.libInApp.iapInitialize(targetType,
						pidList, appId, autoResolve);
			}
		} else {
			C2SModuleInapp.weakActivity.get().runOnUiThread(
					new C2SModuleInappClosure4x2(this, this.handlerForCompletion, this.targetingArg));
		}
	}

	public void TARGETING_FAILED(int error) {
		C2SModuleInapp.weakActivity.get().runOnUiThread(
				new C2SModuleInapp$4$3(this, this.handlerForCompletion, this.targetingArg, error));
	}
}
