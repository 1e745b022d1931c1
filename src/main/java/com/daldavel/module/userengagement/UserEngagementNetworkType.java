/*
 * Names each request kind and gives its endpoint URL for the server type last set on the constant.
 * Live is used until setServerType is called.
 */
package com.daldavel.module.userengagement;

public enum UserEngagementNetworkType
{
	Consume_Coupon;
	
	/**
	 * Enum constants exist once, so this field is shared by every request of the same type.
	 */
	private UserEngagementNetwork.UserEngagementServerType mServerType = UserEngagementNetwork.UserEngagementServerType.Live;
	
	public void setServerType(UserEngagementNetwork.UserEngagementServerType serverType)
	{
		mServerType = serverType;
	}
	
	public String getServerURL()
	{
		if((this == Consume_Coupon))
		{
			switch(mServerType)
			{
				case Live:
					return "https://coupon.example/ci/coupon_page/version2/submit";
				case Staging:
					return "http://test-coupon.example/ci/coupon_page/version2/submit";
				case Sandbox:
					return "https://sandbox-coupon.example/ci/coupon_page/version2/submit";
				default:
					break;
			}
		}
		
		return null;
	}
}
