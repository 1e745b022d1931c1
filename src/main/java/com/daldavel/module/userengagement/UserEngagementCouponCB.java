package com.daldavel.module.userengagement;

public interface UserEngagementCouponCB
{
	public void onConsumeCouponCompleted(UserEngagementCouponResult result, String message);
}
