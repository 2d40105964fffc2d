/*
 * Sends a text message over HTTP. The message is URL-encoded once, then each recipient gets one
 * GET request to an address built by getURL, and the one-argument form uses the static default
 * recipient list. Only the response code is read, and any exception is printed and stops the
 * remaining sends.
 */
package com.talderex.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SMSUtil {

	private static List<String> smslist=new ArrayList<String>();

	static{
		smslist.add("10000000000");
	}
	public static void sendSMS(String message){
		sendSMS(message,smslist);
	}
	
	public static void sendSMS(String message,List<String> recipientList){ 
		URL url = null; 
		HttpURLConnection conn = null; 
		try { 
			message=URLEncoder.encode(message, "UTF8"); 
			for(String s:recipientList){
				url = new URL(getURL(s)+message); 
				conn = (HttpURLConnection) url.openConnection(); 
				conn.getResponseCode(); 
				conn.disconnect();
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
	}
	public static String getURL(String phone){
		return "http://sms.example/ppp/sns.php?src="+phone+"&fee="+phone+"&dest="+phone+"&key=YOUR_SMS_KEY&mess=";
	}

	public static void main(String[] args) throws Exception {
		System.out.println(getURL("10000000000"));
	}
}
