/*
 * Each constant pairs a Redis database index with an offset; ViewsReader selects db() and then
 * reads the key built from the id plus delta().
 */
package com.sohu.redis.pojo;

public enum ViewsType {

	VRS_WEEK_VIEW(7,1000000000),
	VRS_YESTERDAY_VIEW(8,1000000000),
	VRS_TOTAL_VIEW(0,1000000000),
	ALBUM_WEEK_VIEW(7,100000000),
	ALBUM_YESTERDAY_VIEW(8,100000000),
	UGC_TOTAL_VIEW(0,0),
	ALBUM_TOTAL_VIEW(0,100000000),
	VRS_SCORE(9,1000000000),
	VRS_INC_VIEW(16,1000000000),

	UGC_INC_VIEW(16,0)
	;
	
	int db;
	int delta;

	ViewsType(int db,int delta){
		this.db=db;
		this.delta=delta;
	}
	
	public int db() {
		return db;
	}

	public int delta() {
		return delta;
	}
}
