/*
 * Parses a video mode response made of deviceId, channel and reserve, followed by a nested
 * OWSP_VideoDataFormat record read from the next 16 bytes.
 */
package com.sydefen.protocol;

import java.io.IOException;

public class _TLV_V_VideoModeResponse {
	public int deviceId;		//UINT32
	public short channel;		//UINT16
	public short reserve;		//UINT16
	public OWSP_VideoDataFormat videoFormat;
	
	static public _TLV_V_VideoModeResponse deserialize(byte[] b,int len) throws IOException{
		java.io.ByteArrayInputStream bais= new java.io.ByteArrayInputStream(b);
		java.io.DataInputStream dis = new java.io.DataInputStream(bais);   
		_TLV_V_VideoModeResponse response = new _TLV_V_VideoModeResponse();
		MyUtil md = new MyUtil();
		
		// Reading the first len bytes back into b leaves them unchanged and moves the stream past
		// them, so the fields start at offset len.
		dis.read(b, 0, len);		
		// Sized to hold the nested 16-byte record; it is also reused for the shorter fields before
		// that.
		byte[] temp = new byte[OWSP_VideoDataFormat.GetStructSize()];
		dis.read(temp, 0, 4);			
		response.deviceId = md.bytes2int(temp);
		
		dis.read(temp, 0, 2);
		response.channel = md.bytes2short(temp);
		
		dis.read(temp, 0, 2);
		response.reserve = md.bytes2short(temp);
		
		dis.read(temp, 0, temp.length);
		response.videoFormat = OWSP_VideoDataFormat.deserialize(temp,0);
		
		bais.close();
		dis.close();		
		return response;
	}
	
	static public int GetStructSize(){
		// 4 + 2 + 2 + 16 = 24.
		return 24;
	}
}
