package app.logcollect;

import app.util2.Logger;

/**
 * The sink that LogCollector registers with Logger while it collects: every message Logger
 * writes is appended to the collector's log file.
 */
public class ProgressForwarder implements Logger.LogSink {

    public final LogCollector target;

    public ProgressForwarder (LogCollector target) {
        this.target = target;

    }
    
    /**
     * Appends msg under the app's log tag at the message's level; the line records the thread itself.
     */
    @Override
    public void onResult(int tid, int level, String msg) {
        target.appendLog(Logger.getTag(), msg, level);
    }
    
}
