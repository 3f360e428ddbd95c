/*
 * Implements the RC4 stream cipher: RC4 builds a 256-entry state from the key bytes through
 * GetKey, then XORs each data byte with a keystream byte drawn from that evolving state.
 * Encryption and decryption are the same operation, so running RC4 twice with the same key returns
 * the input.
 */
package com.jaldezo.monitor.interactive;

public class RC4Test {
	
	public static byte[] GetKey(byte[] pass, int kLen) {  

	    byte[] mBox = new byte[kLen];  
	  
	    for (int i = 0; i < kLen; i++) {  
	        mBox[i] = (byte)i;  
	    }  
	    int j = 0;  
	    for (int i = 0; i < kLen; i++) {  
	        // Adding 256 before the remainder maps a signed byte into 0..255, so a stored -1
	        // counts as 255.
	        j = (j + (mBox[i] + 256) % 256 + toInt(pass[i % pass.length])) % kLen;  
	        byte temp = mBox[i];  
	        mBox[i] = mBox[j];  
	        mBox[j] = temp;  
	    }  
	  
	    return mBox;  
	}  
	  
	public static byte[] RC4(byte[] data, String key) {  
	    // A null or empty input yields null rather than an empty array.
	    if (data == null || key == null || key.isEmpty()) {  
	        return null;  
	    }  
	    byte[] cipher = new byte[data.length];  
	    byte[] mBox = GetKey(key.getBytes(), 256);
	  
	    int i = 0;  
	    int j = 0;  
	    for (int k = 0; k < data.length; k++) {  
	        i = (i + 1) % mBox.length;  
	        j = (j + (mBox[i] + 256) % 256) % mBox.length;  
	        byte temp = mBox[i];  
	        mBox[i] = mBox[j];  
	        mBox[j] = temp;  
	        cipher[k] = (byte)(data[k] ^ toInt(mBox[(toInt(mBox[i]) + toInt(mBox[j])) % mBox.length]));
	    }  
	    return cipher;  
	}
	
	public static int toInt(byte a){
		int b;
		b = (a + 256) % 256;
		return b;
	}
	
}
