package com.daldavel.module.inapp;

/** Result of a store's licence check (InApp.iapAuthorizeLicense). */
public interface LicenseCallback
{
	public void AUTHORIZE_LICENSE_SUCCESS(Object obj);
	public void AUTHORIZE_LICENSE_FAILED(Object obj);
}
