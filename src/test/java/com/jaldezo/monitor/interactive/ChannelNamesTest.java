package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** The "id:name;" channel-name field the account server and devices hand the device screens. */
public class ChannelNamesTest {
    @Test
    public void splitsEachChannelAndDropsTheTrailingSeparator() {
        HashMap<String, String> names = BeanCollections.splitterChName("0:Gate;1:Yard;");
        assertEquals(2, names.size());
        assertEquals("Gate", names.get("0"));
        assertEquals("Yard", names.get("1"));
        assertEquals("Gate", BeanCollections.splitterChName("0:Gate;").get("0"));
        assertTrue(BeanCollections.splitterChName("").isEmpty());
    }
}
