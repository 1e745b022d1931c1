package com.daldavel.module.inapp;

public interface LicenseCallback
{
	public void AUTHORIZE_LICENSE_SUCCESS(Object obj);
	public void AUTHORIZE_LICENSE_FAILED(Object obj);
}
