package com.daldavel.module.inapp;

/** Result of InApp.iapSelectTarget: the billing target chosen, or the error code when none was. */
public interface SelectTargetCallback
{
	public void TARGETING_SUCCESS(int target);
	public void TARGETING_FAILED(int error);
}
