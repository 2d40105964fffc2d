package com.sohu.redis.utils;

import java.nio.ByteBuffer;

/**
 * Big-endian: an int is 4 bytes, a long 8. A null value, a missing key, decodes as 0.
 */
public class ByteUtil {

	public static byte[] int2byte(int i){
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	public static int byte2int(byte[] b){
		return b==null?0:ByteBuffer.wrap(b).getInt();
	}

	public static long byte2long(byte[] b){
		return b==null?0:ByteBuffer.wrap(b).getLong();
	}
}
