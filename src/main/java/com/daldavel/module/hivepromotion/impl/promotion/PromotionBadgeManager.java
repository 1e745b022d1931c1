package com.daldavel.module.hivepromotion.impl.promotion;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadgeTarget;
import com.daldavel.module.hivepromotion.base.Property;

public class PromotionBadgeManager {

	public static void memorizeContentsRequest(PromotionBadgeTarget target) {
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		Property.getInstance().setValue(target.getPromotionKey(), Long.toString(System.currentTimeMillis() / 1000));
		Property.getInstance().writeProperties(Configuration.getContext());
	}

	public static long getTimeContentsRequested(PromotionBadgeTarget target) {
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		try {
			return Long.parseLong(Property.getInstance().getValue(target.getPromotionKey(), "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
