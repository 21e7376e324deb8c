/*
 * Runs one Runnable at a time on a named background thread. Starting again interrupts any live
 * thread first, and stopping only sends an interrupt without waiting for the thread to end.
 */
package com.cysanix.clink.api.internal.link;

public class ApiExecutor {

    /** Thread to execute */
    public Thread thread;

    public ApiExecutor() {}

    public void cancel() {
        stop();
    }

    public boolean isAlive() {
        Thread thread = this.thread;
        return thread != null && thread.isAlive();
    }

    public void start(Runnable r) {
        if (isAlive()) {
            stop();
        }
        thread = new Thread(r);
        thread.setName("C.LINK API Executor Thread");
        thread.start();
    }

    public void stop() {
        if (isAlive()) {
            thread.interrupt();
        }

        thread = null;
    }
}
