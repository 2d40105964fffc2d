/*
 * Integration tests that write raw values straight into a local Redis on 6379 and check what
 * ViewsReader decodes from them. A last test checks that a factory's getClient moves off a server
 * its HeartBeat has marked down.
 */
package com.sohu.redis.utils;

import static org.junit.Assert.assertEquals;

import com.sohu.redis.pojo.ViewsType;
import com.talderex.config.JedisClientFactory;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ViewsReaderTest {

	/**
	 * The key is the id plus the type's delta as 4 big-endian bytes in the type's database; a null
	 * value deletes the key so a test can expect a missing key to read as 0.
	 */
	private static void put(ViewsType type,int id,byte[] value){
		Jedis j=new Jedis("localhost",6379);
		j.select(type.db());
		byte[] key=ofInt(id+type.delta());
		if(value==null) j.del(key); else j.set(key, value);
		j.close();
	}

	private static byte[] ofInt(int i){
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	@Test
	public void videoViews(){
		put(ViewsType.VRS_TOTAL_VIEW, 1775126, ofInt(42));
		put(ViewsType.VRS_TOTAL_VIEW, 11, ofInt(7));
		// Deleting key 12 makes the batch read below expect 0 in its slot, so ids 1775126, 12, 11
		// give 42, 0, 7 in that order.
		put(ViewsType.VRS_TOTAL_VIEW, 12, null);
		put(ViewsType.UGC_INC_VIEW, 13, ofInt(9));
		assertEquals(42, ViewsReader.getSingleVideoView(1775126, ViewsType.VRS_TOTAL_VIEW));
		assertEquals(Arrays.asList(42,0,7), ViewsReader.getSingleVideoViews(Arrays.asList(1775126,12,11), ViewsType.VRS_TOTAL_VIEW));
		assertEquals(9, ViewsReader.getSingleVideoView(13, ViewsType.UGC_INC_VIEW));
	}

	@Test
	public void albumViews(){
		// Album totals are stored as 8-byte longs; 5000000000 is beyond the int range, so only a
		// long decode passes.
		put(ViewsType.ALBUM_TOTAL_VIEW, 6583242, ByteBuffer.allocate(8).putLong(5000000000L).array());
		put(ViewsType.ALBUM_TOTAL_VIEW, 12, null);
		assertEquals(5000000000L, ViewsReader.getAlbumView(6583242, ViewsType.ALBUM_TOTAL_VIEW));
		assertEquals(Arrays.asList(0L,5000000000L), ViewsReader.getAlbumViews(Arrays.asList(12,6583242), ViewsType.ALBUM_TOTAL_VIEW));
	}

	@Test
	public void videoScores(){
		// The score is stored as the float's raw bits in 4 bytes and must come back exactly, hence
		// the zero tolerance.
		put(ViewsType.VRS_SCORE, 5, ofInt(Float.floatToIntBits(8.5f)));
		put(ViewsType.VRS_SCORE, 12, null);
		assertEquals(8.5f, ViewsReader.getSingleVideoScore(5, ViewsType.VRS_SCORE), 0f);
		assertEquals(Arrays.asList(8.5f,0f), ViewsReader.getSingleVideoScore(Arrays.asList(5,12), ViewsType.VRS_SCORE));
	}

	@Test
	public void clientSkipsDownServer() throws Exception {
		JedisClientFactory factory=JedisClientFactory.getFactory("failover");
		// getClient returns the first server not marked down, so this polls up to 100 times 50 ms,
		// 5 s, until it stops returning localhost:1.
		for(int i=0;i<100&&factory.getClient().toString().equals("localhost:1");i++) Thread.sleep(50);
		assertEquals("localhost:6379", factory.getClient().toString());
	}
}
