/*
 * Holds one int that is always one of three constants. Each mark method overwrites it, and each is
 * method compares it with one constant, so exactly one of isIdle, isBusy and isStopped is true at
 * any time.
 */
package app.core;

import java.io.Serializable;

/**
 * Three-state flag behind "press back again to exit": idle, busy (the exit hint is showing) or
 * stopped. A new instance is idle. Serializable so it survives in the saved instance state.
 */
public class BackPressState implements Serializable {
    /**
     * Fixed at 1, so a state saved by this class still deserialises as long as its fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private static final int STATE_IDLE = 0;
    private static final int STATE_BUSY = 1;
    private static final int STATE_STOPPED = 2;

    private int state = STATE_IDLE;

    public void markIdle() {
        state = STATE_IDLE;
    }

    public void markBusy() {
        state = STATE_BUSY;
    }

    public void markStopped() {
        state = STATE_STOPPED;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isBusy() {
        return state == STATE_BUSY;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }
}
