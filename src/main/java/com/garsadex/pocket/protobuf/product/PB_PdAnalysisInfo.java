/*
 * One analysis row: a name, an int64 value and id, a double percentage and new_sales, an int64
 * price and a unit_name string, tagged 1 to 7 in declaration order.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnalysisInfo extends Message {
	
	@ProtoField(tag = 1, type = Datatype.STRING)
	public String	name;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		value;

	@ProtoField(tag = 3, type = Datatype.DOUBLE)
	public Double	percentage;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long		id;
	
	/**
	 * Carried as a double, while value and price are int64.
	 */
	@ProtoField(tag = 5, type = Datatype.DOUBLE)
	public Double 	new_sales;
	
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long	 	price;
	
	@ProtoField(tag = 7, type = Datatype.STRING)
	public String 	unit_name;



}
