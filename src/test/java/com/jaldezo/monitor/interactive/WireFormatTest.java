package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;

import com.jaldezo.testing.AppTest;

import org.junit.Test;

import stubs.server.AccountServer;

/** The app's own request and reply encoding (RC4 with the account key, then Base64) matches the server's. */
public class WireFormatTest extends AppTest {

    @Test
    public void appAndServerEncodingRoundTrip() {
        StringBuilder json = new StringBuilder("{\"ua\":\"ann\",\"devname\":\"前门 Front door\",\"long\":\"");
        for (int i = 0; i < 40; i++) json.append("0123456789");
        String sent = json.append("\"}").toString();
        assertEquals(sent, AccountServer.decode(ProtocolUtil.encoderJson(sent)));
        assertEquals(sent, ProtocolUtil.decoderJson(AccountServer.encode(sent)));
    }
}
