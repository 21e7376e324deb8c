/*
 * A Runnable whose run method returns at once and does nothing.
 */
package app.cloud.db;

/**
 * 작업 없음.
 */
public class NoopTask implements Runnable {
    @Override
    public void run() {
    }
}
