package com.daldavel.module;

public enum C2SModuleApi {
	SocialInitialize, SocialShow, SocialInfo,
	SnsPGSLoginProc, SnsSession, SnsConnect, SnsLogin, SnsLogout, SnsUnregister, SnsUser, SnsFriends, SnsMessage, SnsPost, SnsShow,
	InappDescription, InappPrepare, InappRequestBalance, InappRestore, InappPurchase, InappFinish, InappUpdated,
	HiveIapInitialize, HiveIapPurchase, HiveIapRestore, HiveIapInfo, HiveIapShow,
	PushRegister, PushUnregister, PushDescription,
	PromotionInfo, PromotionShow, PromotionAcquisition, PromotionCompanion, PromotionPlayback,
	HivePromotionGetOfferwallState, HivePromotionInfo, HivePromotionShow, HivePromotionPlayback,
	TrackingSendEvent, TrackingSetEnable,
	EngagementProcessScheme, EngagementConsumeCoupon, EngagementStart, EngagementEnd, EngagementGameScheme
}
