package com.daldavel.module;

import com.daldavel.module.hiveiap.Badge;

class C2SModuleHiveIAPClosure3x1 implements Runnable {
    final C2SModuleHiveIAPClosure3 outer;
    private final Badge badge;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleHiveIAPClosure3x1(C2SModuleHiveIAPClosure3 outer, Badge badge, C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.badge = badge;
        handlerForCompletion = handler;
    }

    public void run() {
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.putData("type", "badge");
        arg.putData("locationCode", badge.getLocationCode());
        arg.putData("shopId", badge.getShopId());
        arg.putData("shopType", badge.getType() == null ? "" : badge.getType());
        arg.putData("isBadgeExist", badge.getBadgeExist());
        arg.putData("badgeImageUrl", badge.getBadgeImgUrl() == null ? "" : badge.getBadgeImgUrl());
        handlerForCompletion.onComplete(arg, null);
    }
}
