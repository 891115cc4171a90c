/*
 * Start/stop/release contract for components with a running query and timestamp adjustment.
 */
package com.evvivo.common;

/**
 * @exclude
 */
public interface Lifecycle {

    enum State {
        STARTED,
        STOPPED
    }

    long adjustTimestamp(long timestamp);

    boolean start();

    boolean isRunning();

    void stop();

    void release();
}
