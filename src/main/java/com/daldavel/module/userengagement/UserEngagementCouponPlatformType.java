package com.daldavel.module.userengagement;

public enum UserEngagementCouponPlatformType
{
	UserEngagementCouponPlatformTypeK ("k");

	private String value;

	private UserEngagementCouponPlatformType(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
