package com.talderex.config;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * One Redis server: a pool of connections, each taken for the calling thread, and the result of
 * the last probe.
 */
public class JedisClient {

	private String host;
	private int port;
	private JedisPool pool;
	private ThreadLocal<Jedis> source=new ThreadLocal<Jedis>();
	private volatile boolean down=false;

	public JedisClient(String host,int port){
		this.host=host;
		this.port=port;
		this.pool=new JedisPool(host,port);
	}

	public Jedis getSource(){
		Jedis j=pool.getResource();
		source.set(j);
		return j;
	}

	public void returnSource(){
		Jedis j=source.get();
		source.remove();
		if(j!=null) j.close();
	}

	public boolean isAlive(){
		Jedis j=null;
		try {
			j=pool.getResource();
			down=!"PONG".equals(j.ping());
		} catch (Exception e) {
			e.printStackTrace();
			down=true;
		}finally{
			if(j!=null) j.close();
		}
		return !down;
	}

	public boolean isDown(){
		return down;
	}

	@Override
	public String toString(){
		return host+":"+port;
	}
}
