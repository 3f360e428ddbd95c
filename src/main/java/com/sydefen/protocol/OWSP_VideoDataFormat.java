/*
 * Converts a 16-byte video format record to and from bytes. The fields are in the order codec,
 * bitrate, width and height, then four single bytes. The int and short fields pass through
 * MyUtil's conversion and byte-order helpers in both directions.
 */
package com.sydefen.protocol;

import java.io.IOException;

public class OWSP_VideoDataFormat {
	public int codec;	
	public int bitrate;		
	public short width;		
	public short height;	
	public byte framerate;	
	public byte colorDepth;	
	public byte frameInterval;
	public byte reserve;	
	
	public byte[] serialize() throws IOException{
		java.io.ByteArrayOutputStream bao = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream os = new java.io.DataOutputStream(bao); 
		MyUtil md = new MyUtil();	
		
		byte[] temp = md.int2bytes(codec);
		// Each multi-byte field is converted, reordered by ChangeByteOrder and then written at its
		// fixed width.
		os.write(md.ChangeByteOrder(temp, 4), 0, 4);		
		
		temp = md.int2bytes(bitrate);
		os.write(md.ChangeByteOrder(temp, 4), 0, 4);	
		
		temp = md.short2bytes(width);
		os.write(md.ChangeByteOrder(temp, 2), 0, 2);	
		
		temp = md.short2bytes(height);
		os.write(md.ChangeByteOrder(temp, 2), 0, 2);	
		
		os.writeByte(framerate);	
		os.writeByte(colorDepth);
		os.writeByte(frameInterval);
		os.writeByte(reserve);
		bao.close();
		os.close();
		return bao.toByteArray();						
	}
	
	static public OWSP_VideoDataFormat deserialize(byte[] b,int len) throws IOException{
		// Here len is a start offset, not a length: with len 8, reading starts at b[8] and covers
		// the next 16 bytes.
		java.io.ByteArrayInputStream bais= new java.io.ByteArrayInputStream(b,len,b.length-len);
		java.io.DataInputStream dis = new java.io.DataInputStream(bais);   
		OWSP_VideoDataFormat response = new OWSP_VideoDataFormat();
		MyUtil md = new MyUtil();
		
		byte[] temp = new byte[4];
		dis.read(temp, 0, 4);			
		response.codec = md.bytes2int(temp);
		
		dis.read(temp, 0, 4);
		response.bitrate = md.bytes2int(temp);
		
		dis.read(temp, 0, 2);
		response.width = md.bytes2short(temp);
		
		dis.read(temp, 0, 2);
		response.height = md.bytes2short(temp);
		
		response.framerate = dis.readByte();	
		response.colorDepth = dis.readByte();
		response.frameInterval = dis.readByte();
		response.reserve = dis.readByte();	
		
		bais.close();
		dis.close();		
		return response;
	}

	static public int GetStructSize(){
		// 4 + 4 + 2 + 2 + 4 × 1 = 16, matching what serialize writes.
		return 16;
	}
}
