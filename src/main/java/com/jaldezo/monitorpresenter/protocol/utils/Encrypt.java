package com.jaldezo.monitorpresenter.protocol.utils;

/**
 * Stand-in for the device-password scheme.
 * Device password as handed to GlnkChannel.setMetaData when ProtocolTask's encryption switch is
 * on. The device-side scheme is not part of this code base, and ProtocolRequest always turns the
 * switch off, so the password bytes are passed on unchanged.
 */
public class Encrypt {

    public static byte[] getEncryPwdByte(String pwd) {
        return pwd.getBytes();
    }
}
