package com.daldavel.module;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;

class C2SModuleHivePromotionClosure6 implements
		Promotion.PromotionViewListener {
	private final String callType;
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	C2SModuleHivePromotionClosure6(String string, C2SModuleCompletionHandler completionHandler){
		this.callType = string;
		this.handlerForCompletion = completionHandler;
	}

	public void onPromotionView(ResultAPI result,
			Promotion.PromotionViewResultType resultType) {
		if (result.isSuccess()) {
			if(resultType.equals(Promotion.PromotionViewResultType.START_PLAYBACK)){
				C2SModuleArgument argument = new C2SModuleArgument();
				argument.put("state", "start");
				C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
						new C2SModuleHivePromotion$6$1(this, argument));
			}else if(resultType.equals(Promotion.PromotionViewResultType.FINISH_PLAYBACK)){
				C2SModuleArgument argument = new C2SModuleArgument();
				argument.put("state", "finish");
				C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
						new C2SModuleHivePromotion$6$2(this, argument));
			}else{
				C2SModuleArgument argument = new C2SModuleArgument();
				argument.put("type", this.callType);
				argument.put("state", resultType.equals(Promotion.PromotionViewResultType.OPENED)?"open":"close");
				this.handlerForCompletion.onComplete(argument, null);
			}
		} else {
			C2SModuleError error = C2SModuleHivePromotion.getHiveError(result);
			this.handlerForCompletion.onComplete(null, error);
		}
	}
}
