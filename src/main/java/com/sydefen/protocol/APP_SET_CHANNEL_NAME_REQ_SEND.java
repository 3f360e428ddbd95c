/*
 * Packs a request as a 4-byte little-endian len, exactly as set by the caller, followed by json's
 * default-charset bytes.
 */
package com.sydefen.protocol;

public class APP_SET_CHANNEL_NAME_REQ_SEND {
	public int len;
	public String json;
	
	public byte[] seriealize()
	{
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4 + json.getBytes().length);
		buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);		
		buffer.putInt(len);
		buffer.put(json.getBytes());
		return buffer.array();
	}
}
