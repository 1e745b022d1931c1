/*
 * Carries the result of a module call as a message paired with a Code. The no-argument constructor
 * gives Success with an empty message, and every other Code maps to a fixed negative integer.
 */
package com.daldavel.module;

public class C2SModuleError {

	public enum Code {
		Success(0),
		Fail(-1),
		InvalidArg(-2),
		FailOperation(-3),
		CancelOperation(-4),
		FailInitialization(-5),
		NotSupported(-6),
		OperationPending(-29),

		PermissionDenied(-99),

		NeedLogin(-200),
		NeedGeustLogin(-202),

		NeedRestore(-300),
		NetworkError(-301),
		ServerResponseFail(-302),
		PurchaseStateUnavilable(-303),
		PurchaseTransactionError(-304),
		NeedInitialize(-305),
		RestoreNotOwnedItem(-306),
		/**
		 * Reuses RestoreNotOwnedItem's value, -306, so getValue cannot tell the two apart. The
		 * forward reference is allowed only because RestoreNotOwnedItem is declared first.
		 */
		NotOwned(RestoreNotOwnedItem.getValue()),

		InvalidJsonFormat(-4000),
		FailConvertToJsonFormat(-4001),

		FailCanMakePayments(-5000),

		Broken(-8001),
		MemoryExceed(-8002),

		Unknown(-1444445);

		private int value;
		public int getValue(){
			return value;
		}

		Code(int value) {
			this.value = value;
		}
	}

	public C2SModuleError() {
		setError("", Code.Success);
	}

	public C2SModuleError(String message, Code code) {
		setError(message, code);
	}

	private String _message;
	private Code _code;

	public void setError(String message, Code code) {
		_message = message;
		_code = code;
	}

	public String getMessage(){
		return _message;
	}
	public Code getCode(){
		return _code;
	}
	public int getCodeToInteger(){
		return _code.getValue();
	}

	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(_message).append(" : ").append(_code);
		return builder.toString();
	}
}
