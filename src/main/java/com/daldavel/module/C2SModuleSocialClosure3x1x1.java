package com.daldavel.module;

import com.daldavel.module.hiveauth.adult.HiveAdultAuthorization;

class C2SModuleSocialClosure3x1x1 implements Runnable {
    final HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer;
    private final String message;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleSocialClosure3x1x1(HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer, String message,
            C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.message = message;
        handlerForCompletion = handler;
    }

    public void run() {
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.put("type", "adultAuth");
        arg.put("message", message);
        handlerForCompletion.onComplete(arg, null);
    }
}
