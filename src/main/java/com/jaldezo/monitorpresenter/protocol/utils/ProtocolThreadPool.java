package com.jaldezo.monitorpresenter.protocol.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for the device request queue. ProtocolRequest parks one thread per request in its
 * timeout sleep while another runs the task loop, so the pool must never run short of threads:
 * it creates them as needed and reuses idle ones.
 */
public class ProtocolThreadPool {

    private static ProtocolThreadPool mInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ProtocolThreadPool() {
    }

    public static synchronized ProtocolThreadPool getInstance() {
        if (mInstance == null) {
            mInstance = new ProtocolThreadPool();
        }
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
