/*
 * Sends a POST body to the URL chosen by the network type and returns the response text, or null
 * on failure. The connect and read timeout starts from a value saved under the ue_rq property, or
 * NetworkTimeChecker's minimum when nothing is saved. After a success, and also when errorOccured
 * throws, the elapsed time goes back into retry and the result is saved, so the next request
 * starts from it. A socket timeout is passed to NetworkTimeChecker, whose shouldRetry decides
 * whether another attempt follows. Any other error ends the loop.
 */
package com.daldavel.module.userengagement;

import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UserEngagementNetwork {

	private static UserEngagementNetwork instance = new UserEngagementNetwork();

	private UserEngagementNetwork(){
	}
	
	public static UserEngagementNetwork getInstance()
	{
		return instance;
	}
	
	public enum UserEngagementServerType
	{
		Live,
		Staging,
		Sandbox,
	}
	
	public Object processNetwork(final String data, final UserEngagementNetworkType networkType, UserEngagementServerType serverType) 
	{
		URL url = null;
	    HttpURLConnection conn = null;
		
		try 
		{
			// networkType is an enum constant, so this server type is shared by every caller of
			// that type. The URL is read from it right after.
			networkType.setServerType(serverType);
			url = new URL(networkType.getServerURL());
		}catch (MalformedURLException e) {
			// If the URL is malformed, url stays null, the first openConnection throws into the
			// generic catch, and the method returns null.
			e.printStackTrace();
		}

		Object obj = null;
		
		NetworkTimeoutProperties.loadProperties();
		
		int TimeToWait = 0;
		// The saved value is in milliseconds, since it feeds setConnectTimeout. parseInt runs
		// outside any try, so a non-numeric saved value throws out of this method.
		String savedDatas = NetworkTimeoutProperties.getProperty("ue_rq");
		if(savedDatas == null)
		{
			TimeToWait = (int)NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}
		else
		{
			TimeToWait = Integer.parseInt(savedDatas);
		}
		
		NetworkTimeChecker retry = new NetworkTimeChecker(3, TimeToWait);		

		String result = null;		
	    while(retry.shouldRetry())
	    {
	    	long upTime=0;
		    long downTime=0;
    		upTime=System.currentTimeMillis();
	    	try 
	    	{
				conn = (HttpURLConnection) url.openConnection();
				
			    conn.setRequestMethod("POST");
			    conn.setDoInput(true);
			    conn.setDoOutput(true);
			    conn.setConnectTimeout((int)retry.getTimeToWait());
			    conn.setReadTimeout((int)retry.getTimeToWait());
			    
			    OutputStream os = conn.getOutputStream();
			    os.write(data.getBytes());
			    os.close();
	
			    // Reading the status sends the request. For error statuses getInputStream throws,
			    // which lands in the generic catch and ends the loop without a retry.
			    conn.getResponseCode();
			    conn.getResponseMessage();
	
			    // This can be used to get any network error, that can not be customized
			    InputStream in = conn.getInputStream();
			    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	
			    byte[] buffer = new byte[8096];
			    int nLength = 0;
			    // Copies the body until read stops returning bytes. byteBuffer.toString then
			    // decodes it with the platform default charset.
			    while ((nLength = in.read(buffer)) > 0) 
			    {
			    	byteBuffer.write(buffer, 0, nLength);
			    }
			    
			    result = byteBuffer.toString();
			    downTime=System.currentTimeMillis();
			    // The round trip, e.g. 850 ms, is handed to retry, and whatever getTimeToWait then
			    // reports is saved as the next starting timeout.
			    retry.setTimeToWait((int)(downTime-upTime));
				NetworkTimeoutProperties.setProperty("ue_rq", String.valueOf(retry.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				retry.stopRetry();
			    obj = result;
			    break;
	    	} catch (SocketTimeoutException e) { // if timeout, then do retry
	    		e.printStackTrace();
		    	try 
		    	{
		    		obj = null;
					retry.errorOccured();
				} 
		    	catch (Exception e1) 
		    	{
					System.out.println("UserEngagementNetwork processNetwork Exception e1 " + e1.toString());
					downTime=System.currentTimeMillis();
				    retry.setTimeToWait((int)(downTime-upTime));
					NetworkTimeoutProperties.setProperty("ue_rq", String.valueOf(retry.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
				    retry.stopRetry();
				    obj = null;
				}
	    	}
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    		retry.stopRetry();
				obj = null;
			}
		    finally 
			{
				// Runs after every attempt, including the successful one that breaks out of the
				// loop.
				if (conn != null) 
				{
					conn.disconnect();
				}
			}
	    }
		return obj;
	}
}
