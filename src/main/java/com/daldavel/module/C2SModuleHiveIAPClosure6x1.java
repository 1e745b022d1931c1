package com.daldavel.module;

import java.util.ArrayList;
import java.util.List;

class C2SModuleHiveIAPClosure6x1 implements Runnable {
    final C2SModuleHiveIAPClosure6 outer;
    private final int[] marketIds;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleHiveIAPClosure6x1(C2SModuleHiveIAPClosure6 outer, int[] marketIds, C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.marketIds = marketIds;
        handlerForCompletion = handler;
    }

    public void run() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : marketIds) {
            ids.add(id);
        }
        if (C2SModuleHiveIAP.tracking != null && marketIds.length == 1) {
            C2SModuleHiveIAP.tracking.setCurrentMarket(marketIds[0]);
        }
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.putData("type", "payment");
        arg.put("marketIds", ids);
        handlerForCompletion.onComplete(arg, null);
    }
}
