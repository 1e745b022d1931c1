package com.daldavel.module.useracquisition;

/**
 * Both listeners are called on the main thread. OnRequestUADataListener gets non-null uadata only
 * with USER_ACQUISITION_RESULT_OK. OnRequestUATypeListener always gets null uadata from
 * requestUAType.
 */
public class UserAcquisitionInterface
{
	/**
	 * This class must be implemented for callback 'onRequestUADataListener'.
	 * callback을 사용하기 위해서 구현해야하는 인터페이스.
	 */
	public interface OnRequestUADataListener {
		
		/**
		 * A callback method including UAResult and UAData object.
		 * 
		 * 요청된 값의 결과인 UAResult와 UAData 객체를 포함한 콜백 함수
		 * @param result UAResult object
		 * @param uadata UAData object
		 */
		void onRequestUADataListener(UAResult result, UAData uadata);
	}
	
	/**
	 * This class must be implemented for callback 'onRequestUATypeListener'.
	 * callback을 사용하기 위해서 구현해야하는 인터페이스.
	 */
	public interface OnRequestUATypeListener {
		
		/**
		 * A callback method including UAResult and UAData object.
		 * 
		 * 요청된 값의 결과인 UAResult와 UAData 객체를 포함한 콜백 함수
		 * @param result UAResult object
		 * @param uadata UAData object
		 */
		void onRequestUATypeListener(UAResult result, UAData uadata);
	}

}
