/*
 * Holds one purchase's descriptive and price fields for tracking. The price is taken from the
 * price string first, then from micro-units, then from formattedString. checkRevenuInfo decides
 * whether the record is complete enough to report.
 */
package com.daldavel.module.tracking;

import org.json.JSONObject;

public class C2SRevenueInfo
{
	public String title;
	public String description;
	public String price;
	public String currency;
	public String gamePid;
	public String refId;
	/**
	 * Price in millionths of a currency unit, for example 1990000 for 1.99.
	 */
	public long amountMicros; 
	public String formattedString;
	public int itemCount = 1;
	public String pid;
	private JSONObject itemList;
	
	public void SetItemList(JSONObject list)
    {
		itemList = list;
    }
    
    /**
     * A non-null price is parsed directly, and a malformed one throws NumberFormatException to the
     * caller; only the formattedString fallback turns a null or unparsable value into 0. With
     * price null and amountMicros 1990000, the result is 1990000 / 1000000 = 1.99.
     */
    public float getPriceFloat()
    {
    	if(price == null)
    	{
    		if(amountMicros != 0)
    		{
    			return Float.valueOf((float)amountMicros / 1000000f);
    		}
    		else
    		{
    			try
    			{
    				return Float.valueOf(formattedString);
    			}
    			catch(NumberFormatException e)
    			{
    				return 0.0f;
    			}
    			catch(NullPointerException e)
    			{
    				return 0.0f;
    			}
    		}
    	}
    	else
    	{
    		return Float.valueOf(price);
    	}
    }
    
    /**
     * Same order and fallbacks as getPriceFloat, computed in double precision.
     */
    public double getPriceDouble()
    {
    	if(price == null)
    	{
    		if(amountMicros != 0)
    		{
    			return Double.valueOf((double)amountMicros / 1000000.0);
    		}
    		else
    		{
    			try
    			{
    				return Double.valueOf(formattedString);
    			}
    			catch(NumberFormatException e)
    			{
    				return 0.0;
    			}
    			catch(NullPointerException e)
    			{
    				return 0.0;
    			}
    		}
    	}
    	else
    	{
    		return Double.valueOf(price);
    	}
    }
    
    /**
     * Needs non-empty title, description and currency, a non-null price and itemCount of at least
     * 1; a record priced only by amountMicros fails.
     */
    public boolean checkRevenuInfo()
    {
    	if(title == null || title.equals(""))
    	{
    		return false;
    	}
    	else if(description == null || description.equals(""))
    	{
    		return false;
    	}
    	else if(currency == null || currency.equals(""))
    	{
    		return false;
    	}
    	else if(price == null || itemCount <= 0)
    	{
    		return false;
    	}
    	
    	return true;
    }
}
