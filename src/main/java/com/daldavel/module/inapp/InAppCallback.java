package com.daldavel.module.inapp;

public interface InAppCallback
{
	public void GET_ITEM_LIST(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void BUY_SUCCESS(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void BUY_FAILED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void BUY_CANCELED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void RESTORE_SUCCESS(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void RESTORE_FAILED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);
	public void PURCHASE_UPDATED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue);

	public static class ItemList
	{
		public String productID;
		public String formattedString;
		public String localizedTitle;
		public String localizedDescription;
		public String currencyCode;
		public long amountMicros;
	}

	public static class ErrorStateValue
	{
		public String errorCode;
		public String errorValue;
		public String errorMsg;

		public ErrorStateValue(String errorCode, String errorValue, String errorMsg)
		{
			this.errorCode = errorCode;
			this.errorValue = errorValue;
			this.errorMsg = errorMsg;
		}

		public ErrorStateValue(int errorCode, int errorValue, String errorMsg)
		{
			this(String.valueOf(errorCode), String.valueOf(errorValue), errorMsg);
		}
	}
}
