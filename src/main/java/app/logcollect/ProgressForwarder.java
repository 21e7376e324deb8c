package app.logcollect;

import app.util2.Logger2;

public class ProgressForwarder implements Logger2.LogSink {

    public final LogCollector target;

    public ProgressForwarder (LogCollector target) {
        this.target = target;

    }
    
    /**
     * Every result starts an upload of logPath for this device; resultCode is not consulted.
     */
    @Override
    public void onResult(int resultCode, int msgId, String logPath) {
        target.uploadLogs(LogCollector.loadDeviceId(target), logPath, msgId);
    }
    
}
