package app.concurrent;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a ThreadFactory whose threads get a numbered name (the format's %d is the count from 0),
 * a daemon flag and a priority.
 */
public class ThreadFactoryBuilder {
    private String nameFormat;
    private Boolean daemon;
    private Integer priority;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        String.format(Locale.ROOT, nameFormat, 0);
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    public ThreadFactoryBuilder setPriority(int priority) {
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException("Thread priority out of range: " + priority);
        }
        this.priority = priority;
        return this;
    }

    public ThreadFactory build() {
        final String nameFormat = this.nameFormat;
        final Boolean daemon = this.daemon;
        final Integer priority = this.priority;
        final ThreadFactory backing = Executors.defaultThreadFactory();
        final AtomicLong count = new AtomicLong(0);
        return runnable -> {
            Thread thread = backing.newThread(runnable);
            if (nameFormat != null) {
                thread.setName(String.format(Locale.ROOT, nameFormat, count.getAndIncrement()));
            }
            if (daemon != null) {
                thread.setDaemon(daemon);
            }
            if (priority != null) {
                thread.setPriority(priority);
            }
            return thread;
        };
    }
}
