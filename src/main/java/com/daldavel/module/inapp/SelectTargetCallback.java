package com.daldavel.module.inapp;

public interface SelectTargetCallback
{
	public void TARGETING_SUCCESS(int target);
	public void TARGETING_FAILED(int error);
}
