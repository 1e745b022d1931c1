package com.daldavel.module.inapp;

/** Result of InApp.iapSelectTarget: the billing target chosen, or the one kept on failure. */
public interface SelectTargetCallback
{
	public void TARGETING_SUCCESS(int target);
	public void TARGETING_FAILED(int target);
}
