package com.talderex.config;

import com.talderex.worker.HeartBeat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One factory per name, built from name.properties on the classpath: servers (host:port, comma
 * separated) and timeout, the seconds a down server is skipped by its HeartBeat before the next probe.
 */
public class JedisClientFactory {

	private static Map<String,JedisClientFactory> factories=new HashMap<String,JedisClientFactory>();

	private List<JedisClient> clients=new ArrayList<JedisClient>();

	public static synchronized JedisClientFactory getFactory(String name){
		JedisClientFactory f=factories.get(name);
		if(f==null){
			f=new JedisClientFactory(name);
			factories.put(name, f);
		}
		return f;
	}

	private JedisClientFactory(String name){
		Properties p=new Properties();
		try (InputStream in=JedisClientFactory.class.getResourceAsStream("/"+name+".properties")) {
			p.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(String s:p.getProperty("servers").split(",")){
			String[] hp=s.trim().split(":");
			clients.add(new JedisClient(hp[0],Integer.parseInt(hp[1])));
		}
		Thread t=new Thread(new HeartBeat(clients,Integer.parseInt(p.getProperty("timeout"))));
		t.setDaemon(true);
		t.start();
	}

	public JedisClient getClient(){
		for(JedisClient c:clients){
			if(!c.isDown()) return c;
		}
		return clients.get(0);
	}
}
