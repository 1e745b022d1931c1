/*
 * Maps the numeric result codes of a coupon redemption to named constants, grouped by hundreds
 * from 100 for success up to 5xx. A static table, filled once from values(), backs the
 * number-to-constant lookup. NetworkError (501) is also used by UserEngagement for failures on the
 * device side.
 */
package com.daldavel.module.userengagement;

import java.util.HashMap;
import java.util.Map;

public enum UserEngagementCouponResult 
{
	UserEngagementCouponResultError (99),
	UserEngagementCouponResultSuccess (100),
	UserEngagementCouponResultInvalidParameter (200),
	UserEngagementCouponResultWrongHashCode (201),
	UserEngagementCouponResultAccountLimit (202),
	UserEngagementCouponResultConsumeLimitExcceded (203),	
	UserEngagementCouponResultInvalidAppid (204),	
	UserEngagementCouponResultInvalidCouponLength (300),
	UserEngagementCouponResultNoMatching (301),
	UserEngagementCouponResultUnregistered (302),
	UserEngagementCouponResultUsing (303),	
	UserEngagementCouponResultUsed (304),
	UserEngagementCouponResultQuantitiesExcess (305),
	UserEngagementCouponResultExpiration (306),	
	UserEngagementCouponResultNewUserCheckUnavailable (307),
	UserEngagementCouponResultNotOldUser (308),
	UserEngagementCouponResultNotNewUser (309),	
	UserEngagementCouponResultNotSupportedByGame (310),	
	UserEngagementCouponResultAllPaymentFailed (400),
	UserEngagementCouponResultSomePaymentFailed (401),
	UserEngagementCouponResultDBError (500),
	UserEngagementCouponResultNetworkError (501);
	
	/**
	 * Filled in the static block below. The enum constants are built before that block runs, so
	 * every intVal is already set when it is read.
	 */
	private static Map<Integer, UserEngagementCouponResult> map = new HashMap<Integer, UserEngagementCouponResult>();
	private int intVal;
	
	static 
	{
		for (UserEngagementCouponResult ucr : UserEngagementCouponResult.values()) 
        {
        	map.put(ucr.intVal, ucr);
        }
    }
	
	private UserEngagementCouponResult(int value) 
	{
		this.intVal = value;
	}
	
    public int toInteger() 
    {
        return intVal;
    }
    
    /**
     * Overloads the built-in valueOf(String) with a lookup by number. Any unknown number, such as
     * 999, returns Error (99) rather than null, so callers need no null check.
     */
    public static UserEngagementCouponResult valueOf(int UserEngagementCouponResult)
    {
    	UserEngagementCouponResult ucr = map.get(UserEngagementCouponResult);
    	if(ucr == null)
    		ucr = UserEngagementCouponResultError;
    	return ucr;
    }
}
