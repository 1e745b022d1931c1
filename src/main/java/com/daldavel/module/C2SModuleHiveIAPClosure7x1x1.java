package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;

class C2SModuleHiveIAPClosure7x1x1 implements Runnable {
    final HiveIAPInterface.OnBalanceListener outer;
    private final int balance;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleHiveIAPClosure7x1x1(HiveIAPInterface.OnBalanceListener outer, int balance, C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.balance = balance;
        handlerForCompletion = handler;
    }

    public void run() {
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.putData("type", "charge");
        arg.putData("balance", balance);
        handlerForCompletion.onComplete(arg, null);
    }
}
