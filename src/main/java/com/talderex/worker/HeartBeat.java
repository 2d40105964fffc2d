/*
 * Runs a monitoring loop that, once a second, probes each Redis client not already marked broken
 * and records clients reported down in an expiring map. While that map is non-empty, it sends an
 * SMS alert listing them at most once every five minutes. Entries expire after the constructor's
 * timeout in seconds, so the client is probed again after that, and an interrupt ends the loop.
 */
package com.talderex.worker;

import com.google.common.collect.MapMaker;
import com.google.common.util.concurrent.Uninterruptibles;
import com.talderex.config.JedisClient;
import com.talderex.util.SMSUtil;

import java.net.Inet4Address;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HeartBeat implements Runnable{

	private List<JedisClient> list;
	
	private static Map<JedisClient,Boolean> brokenClient;
	
	private long last_send_time=0l;
	
	public HeartBeat(List<JedisClient> list,int timeout){
		this.list=list;
		this.brokenClient=new MapMaker().expiration(timeout, TimeUnit.SECONDS).makeMap(); 
	}
	
	@Override
	public void run() {
		while(true){
			try {
				for(int i=0;i<list.size();i++){
					JedisClient c=list.get(i);
					if(!brokenClient.containsKey(c)){
						c.isAlive();
						if(c.isDown()){
							brokenClient.put(c, true);
						}
					}
				}
				// 5*60*1000 is five minutes in milliseconds; last_send_time starts at 0, so the
				// first alert goes out at once.
				if(brokenClient.size()>0&&(System.currentTimeMillis()-last_send_time)>5*60*1000){
					SMSUtil.sendSMS(Inet4Address.getLocalHost().getHostAddress()+"==redis error:"+brokenClient);
					last_send_time=System.currentTimeMillis();
				}
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			} catch (Exception e) {
				// A failed probe or alert is printed, and the loop pauses and goes on.
				e.printStackTrace();
				Uninterruptibles.sleepUninterruptibly(1000, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	
}
