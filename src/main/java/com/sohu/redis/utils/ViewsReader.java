/*
 * Reads per-id counters and scores from Redis through connections handed out by one shared
 * factory. Each method borrows a client, switches to the database number the ViewsType gives, and
 * builds a key from the id plus the type's delta, encoded as bytes. It then decodes the stored
 * bytes as an int, a long or a float's raw bits. Single lookups return 0 when the key is absent or
 * any exception is raised, and every method hands the connection back in its finally block.
 */
package com.sohu.redis.utils;

import com.talderex.config.JedisClient;
import com.talderex.config.JedisClientFactory;
import com.sohu.redis.pojo.ViewsType;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

public class ViewsReader {

	/**
	 * Created once when the class loads and shared by all methods, each call takes its own client
	 * from it.
	 */
	private static final JedisClientFactory factory=JedisClientFactory.getFactory("redis");
	
	
	public static int getSingleVideoView(int id ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		try {
			// Selecting first matters because the same numeric key can exist in several databases,
			// and the type decides which one is read.
			j.select(type.db());
			// Example: id 1775126 with a delta of 10 gives key 1775136, which is passed in its
			// int2byte form.
			byte[] b= j.get(ByteUtil.int2byte(id+type.delta()));
			if(b==null) return 0;
			return ByteUtil.byte2int(b);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			client.returnSource();
		}
	}
	
	public static List<Integer> getSingleVideoViews(List<Integer> ids ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		List<Integer> views=new ArrayList<Integer>(0);
		try {
			j.select(type.db());
			// mget returns values in key order, so the result list lines up with ids index by
			// index.
			byte[][] keys= new byte[ids.size()][];
			for(int i=0;i<ids.size();i++){
				int key=ids.get(i)+type.delta();
				keys[i]=ByteUtil.int2byte(key);
			}
			List<byte[]> values= j.mget(keys);
			for(byte[] bs:values){
				views.add(ByteUtil.byte2int(bs));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the caller gets whatever was decoded so far, which can be fewer entries
			// than ids.
			return views;
		}finally{
			client.returnSource();
		}
		return views;
	}

	public static long getAlbumView(int id ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		try {
			j.select(type.db());
			byte[] b= j.get(ByteUtil.int2byte(id+type.delta()));
			if(b==null) return 0;
			// The key scheme matches the video lookup, but the stored bytes are read as a long.
			return ByteUtil.byte2long(b);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			client.returnSource();
		}
	}
	
	public static List<Long> getAlbumViews(List<Integer> ids ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		List<Long> views=new ArrayList<Long>(0);
		try {
			j.select(type.db());
			byte[][] keys= new byte[ids.size()][];
			for(int i=0;i<ids.size();i++){
				int key=ids.get(i)+type.delta();
				keys[i]=ByteUtil.int2byte(key);
			}
			List<byte[]> values= j.mget(keys);
			for(byte[] bs:values){
				views.add(ByteUtil.byte2long(bs));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return views;
		}finally{
			client.returnSource();
		}
		return views;
	}
	
	public static float getSingleVideoScore(int id ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		try {
			j.select(type.db());
			byte[] b= j.get(ByteUtil.int2byte(id+type.delta()));
			if(b==null) return 0f;
			// The value is stored as the float's bit pattern in an int, so intBitsToFloat rebuilds
			// it exactly.
			return Float.intBitsToFloat(ByteUtil.byte2int(b));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			client.returnSource();
		}
	}	
	
	public static List<Float> getSingleVideoScore(List<Integer> ids ,ViewsType type){
		JedisClient client=factory.getClient();
		Jedis j=client.getSource();
		List<Float> scores=new ArrayList<Float>(0);
		try {
			j.select(type.db());
			byte[][] keys= new byte[ids.size()][];
			for(int i=0;i<ids.size();i++){
				int key=ids.get(i)+type.delta();
				keys[i]=ByteUtil.int2byte(key);
			}
			List<byte[]> values= j.mget(keys);
			for(byte[] bs:values){
				scores.add(Float.intBitsToFloat(ByteUtil.byte2int(bs)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return scores;
		}finally{
			client.returnSource();
		}
		return scores;
	}
	
	/**
	 * Prints one video view count and one album view count for fixed ids.
	 */
	public static void main(String[] args) {
		System.out.println(getSingleVideoView(1775126, ViewsType.VRS_TOTAL_VIEW));
		System.out.println(getAlbumView(6583242, ViewsType.ALBUM_TOTAL_VIEW));
	}
}
