/*
 * Reports uncaught exceptions to a crash server through a CrashReporter, folding repeats of the
 * same stack trace into a count. Each crash is compared with the debug/last_log pair. A repeat
 * inside a one-hour window only raises the saved count. A new trace first flushes any counted
 * repeats, then becomes the new last_log. Each send runs on a single worker thread, and the caller
 * blocks for the result. Sends that fail are saved as _info/_stack file pairs in logDir, and
 * checkSendingCrashLog later resends and deletes them. Every path of uncaughtException ends in the
 * previously installed default handler.
 */
package app.cache.listener.marker;

import app.util.CloudEncryption;
import android.util.Log;

import app.cache.base.CacheApplication;
import app.cache.listener.CacheMarker;
import e.a.a.b.a.support.StoragePaths;
import app.crash.CrashReporter;
import app.util.Utilities;
import app.util2.DateTimeUtils;
import app.util2.FileUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set to true by checkSendingCrashLog once a user number is present, before its storage and
     * listener checks; nothing in this class sets it back.
     */
    public static boolean crashSending;

    /**
     * Supplies the settings (user number, last update time), the saved repeat count and window
     * start, and the actual server call used by SendTask.
     */
    public final CrashReporter store;
    /**
     * Single worker thread that runs every SendTask, so sends from this class happen one at a
     * time.
     */
    public final ExecutorService sendExecutor;
    /**
     * Handler that was the JVM default when this object was built; uncaughtException hands every
     * crash on to it after its own work.
     */
    public Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * The argument is cast to CrashReporter, so any other ResultMarker fails here. The worker is
     * non-daemon and named crashLogger-1, crashLogger-2 and so on.
     */
    public CrashLogHandler(ResultMarker store)
    {
        this.store = (CrashReporter) store;

        final BasicThreadFactory.Builder builder = new BasicThreadFactory.Builder();
        builder.namingPattern("crashLogger-%d");
        builder.daemon(false);
        builder.priority(Thread.NORM_PRIORITY);
        this.sendExecutor = Executors.newSingleThreadExecutor(builder.build());
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Returns null when toJSONObject gives null, and writeToFile and writeLastLogToFile receive
     * that value as is.
     */
    public static String toJsonString(DeviceInfo2 deviceInfo2){
        JSONObject jo = deviceInfo2.toJSONObject();
        if(jo != null){
            return jo.toString();
        }
        return null;
    }

    /**
     * Rebuilds the DeviceInfo2 of the last distinct crash from debug/last_log_info, passing the
     * text through the listener's encrypt before parsing. It returns null when the listener is
     * missing or encrypt yields null. Its only caller in uncaughtException swallows any exception
     * it throws.
     */
    public final DeviceInfo2 getLastLog(){
        String logTempPath = StoragePaths.logDir + "debug/";
        String logFullPath = logTempPath + "last_log";

        CacheMarker encryption = CacheApplication.getInstance().getListener();
        if(encryption == null){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "getLastLogDevice() - eycryption is null");
            return null;
        }

        // readFile gives null when the file is missing or empty, and that null goes straight to
        // encrypt.
        String info = readFile(logFullPath + "_info");
        info = ((CloudEncryption) encryption).encrypt(info);
        if(info == null){
            return null;
        }
        return DeviceInfo2.fromJSONString(info);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "[processCustomException]", e);

        // Renders the full stack trace into a string, which is both the payload and the key for
        // repeat detection.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // The millisecond-resolution stamp names any fallback file, so crashes in different
        // milliseconds get distinct names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.KOREA);
        long nowTime = System.currentTimeMillis();
        String dateStamp = dateFormat.format(new Date(nowTime));
        {
            String filename2 = dateStamp + ".trace";

            String now2 = DateTimeUtils.formatIso8601(nowTime, false);

            // Built before the repeat check because both the expired-repeat path and the new-trace
            // path send it.
            final DeviceInfo2 deviceInfo2 = Utilities.collectDeviceInfo(now2, store.settings.getUserNo(), store.settings.getLastUpdateTime());
            String oldTrace = null;
            String logTempPath = StoragePaths.logDir + "debug/";
            String logFullPath = logTempPath + "last_log";
            // The previous distinct trace is the baseline. It matches only when readFile's
            // rejoined text, with \n after every line, equals the fresh trace exactly.
            oldTrace = readFile(logFullPath+"_stack");
            if(ValidatorUtil.equalsNullSafe(oldTrace, stacktrace)) {
                // 이전 로그와 동일
                // 동일한 크래시가 1시간 이내로 들어오면 크래시 로그도 서버로 전송하지 않고 저장해 뒀다가 다른 크래시가 들어오면 서버로 전송한다
                if(store.getSavedTime() + 3600000L >= nowTime){
                    // Example: with the window opened at T, a repeat at T + 1,800,000 ms passes
                    // the check (T + 3,600,000 >= now), so only the count rises. A repeat at T +
                    // 3,660,000 ms falls to the else branch and is sent.
                    int mode = store.getSavedMode();
                    mode ++;
                    store.setSavedMode(mode);
                    if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "duplicate log skip : " + store.getSavedMode());
                    // Returns without sending, but still runs the default handler so normal crash
                    // handling happens.
                    defaultUEH.uncaughtException(t, e);
                    return;
                }
                else
                {
                    // 동일한 크래시가 들어왔지만 시간이 1시간 이상 경과했다면 크래시 로그를 함께 보낸다
                    // info 파일에 중복된 로그 갯수를 저장한다
                    deviceInfo2.setLogCount(deviceInfo2.getLogCount() + store.getSavedMode());
                    if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "duplicate log send : " + store.getSavedMode());
                    // The count restarts at 0 and the window restarts at the current crash.
                    // last_log is left as it is, because the trace is the same.
                    store.setSavedMode(0);
                    store.setSavedTime(nowTime);
                }
            }
            else
            {
                // 중복된 로그가 저장되었다면 전송한다.
                if(store.getSavedMode() > 0) {
                    // Any failure while loading the old record is swallowed. oldDevice stays null,
                    // and the counted repeats are then only logged, not sent.
                    DeviceInfo2 oldDevice = null;
                    try {
                        oldDevice = getLastLog();
                    } catch(Exception e2){
                    }
                    // The _dup suffix keeps the flushed repeat's file apart from this crash's
                    // .trace file, which shares the same stamp.
                    String filename3 = dateStamp + "_dup.trace";
                    if (oldDevice != null && !ValidatorUtil.isEmpty(oldTrace)) {
                        // Adds the repeat count to the stored log count, so one report stands for
                        // every skipped occurrence.
                        oldDevice.setLogCount(oldDevice.getLogCount() + store.getSavedMode());
                        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "duplicate log send from file : " + store.getSavedMode());
                        if (!send(oldDevice.toJSONObject(), oldTrace)) {
                            // 서버 전송이 실패한다면 로그를 파일로 쓴다
                            writeToFile(toJsonString(oldDevice), oldTrace, filename3, false);
                        }
                    }
                    else{
                        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "duplicate log send from file (file null exception) : " + store.getSavedMode());
                    }
                }else{
                    if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "duplicate log null : " + store.getSavedMode());
                }

                // Only a new trace replaces the baseline and restarts the window; the
                // expired-repeat path keeps the old pair.
                writeLastLogToFile(toJsonString(deviceInfo2), stacktrace);
                store.setSavedMode(0);
                store.setSavedTime(nowTime);
            }


            // Reached by both the new-trace and the expired-repeat paths. It blocks the crashing
            // thread until the worker returns, and a failure leaves a pair in logDir for
            // checkSendingCrashLog.
            if (!send(deviceInfo2.toJSONObject(), stacktrace)) {
                // 서버 전송이 실패한다면 로그를 파일로 쓴다
                writeToFile(toJsonString(deviceInfo2), stacktrace, filename2, false);
            }
        }
        // Runs after any send or file write, so the default handler sees the crash last.
        defaultUEH.uncaughtException(t, e);
    }

    /**
     * Writes a pair of files, <path>_info and <path>_stack, each one overwritten. When login is
     * false they go in logDir, where checkSendingCrashLog picks them up. When login is true they
     * go in logDir/debug/ and info is kept as passed in, though the decrypt call must still
     * succeed. No storage, no listener or a null decrypt result means nothing is written.
     */
    public static void writeToFile(String info, String stacktrace, String filename, boolean login) {
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeToFile()");
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeToFile() - "+info+"\n"+stacktrace);
        if(!ValidatorUtil.isExternalStorageMounted()){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeToFile() - sdcard mount error..");
            return;
        }

        CacheMarker encryption = CacheApplication.getInstance().getListener();
        if(encryption == null){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeToFile() - encryption is null");
            return;
        }

        Writer writer = null;
        Writer stackWriter = null;
        try
        {
            // Example: filename "<stamp>.trace" gives logDir/<stamp>.trace_info and
            // logDir/<stamp>.trace_stack.
            String filePath = StoragePaths.logDir + filename;
            if(login){
                filePath = StoragePaths.logDir + "debug/" + filename;
            }

            // make sure we have a place to write our files
            File path = new File(StoragePaths.logDir);
            // mkdirs results are not checked. A directory that cannot be created shows up as a
            // FileWriter exception, which the catch below logs.
            if(!path.exists()) {
                path.mkdirs();
            }
            if(login) {
                path = new File(StoragePaths.logDir + "debug/");
                if(!path.exists()) {
                    path.mkdirs();
                }
            }

            // save the info
            String enc = ((CloudEncryption) encryption).decrypt(info);
            if(enc == null){
                if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeToFile() - encrypt fail");
                return;
            }

            if(!login) {
                info = enc;
            }
            // If anything fails after this point, only the _info file may exist.
            // checkSendingCrashLog deletes an _info file that has no partner.
            writer = new BufferedWriter(new FileWriter(filePath+"_info", false));
            stackWriter = new BufferedWriter(new FileWriter(filePath+"_stack", false));

            writer.write(info);
            writer.flush();

            stackWriter.write(stacktrace);
            stackWriter.flush();
        }
        catch(Exception e)
        {
            // just ignore it
            if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeToFile error", e);
        }
        finally
        {
            // Each writer is closed in its own try, so a failure closing the first still lets the
            // second close and flush.
            if(writer != null){
                try {
                    writer.close();
                }catch(IOException e2){
                    if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeToFile error", e2);
                }
            }
            if(stackWriter != null){
                try {
                    stackWriter.close();
                }catch(IOException e2){
                    if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeToFile error", e2);
                }
            }
        }
    }

    /**
     * Overwrites the single debug/last_log pair. Because it sits in a subdirectory, the top-level
     * scan in checkSendingCrashLog never sends or deletes it.
     */
    private void writeLastLogToFile(String info, String stacktrace) {
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeLastLogToFile()");
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeLastLogToFile() - "+info+"\n"+stacktrace);
        if(!ValidatorUtil.isExternalStorageMounted()){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeLastLogToFile() - sdcard mount error..");
            return;
        }

        CacheMarker encryption = CacheApplication.getInstance().getListener();
        if(encryption == null){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeLastLogToFile() - encryption is null");
            return;
        }

        Writer writer = null;
        Writer stackWriter = null;
        try
        {
            String logTempPath = StoragePaths.logDir + "debug/";
            String logFullPath = logTempPath + "last_log";

            // make sure we have a place to write our files
            File path = new File(StoragePaths.logDir);
            if(!path.exists()) {
                path.mkdirs();
            }

            path = new File(StoragePaths.logDir + "debug/");
            if(!path.exists()) {
                path.mkdirs();
            }

            // save the info
            String enc = ((CloudEncryption) encryption).decrypt(info);
            if(enc == null){
                if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "writeLastLogToFile() - encrypt fail");
                return ;
            }

            // Both files are opened in overwrite mode, so there is only ever one baseline pair.
            writer = new BufferedWriter(new FileWriter(logFullPath+"_info", false));
            stackWriter = new BufferedWriter(new FileWriter(logFullPath+"_stack", false));

            writer.write(enc);
            writer.flush();

            stackWriter.write(stacktrace);
            stackWriter.flush();
        }
        catch(Exception e)
        {
            // just ignore it
            if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeLastLogToFile error", e);
        }
        finally
        {
            if(writer != null){
                try {
                    writer.close();
                }catch(IOException e2){
                    if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeLastLogToFile error", e2);
                }
            }
            if(stackWriter != null){
                try {
                    stackWriter.close();
                }catch(IOException e2){
                    if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "writeLastLogToFile error", e2);
                }
            }
        }
    }



    /**
     * Returns null for a missing file, an empty file or any read error. Otherwise each line is
     * followed by \n, so a trailing newline is always present.
     */
    public static String readFile(String filePath){
        if(!FileUtils.fileExists(filePath)){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "getContent() file not exist : " + filePath);
            return null;
        }

        BufferedReader BR = null;
        try
        {
            String content = null;
            BR = new BufferedReader(new FileReader(filePath));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // readLine drops the line terminators. Example: a file "a\r\nb" becomes "a\nb\n".
            while ((inputLine = BR.readLine()) != null) {
                sb.append(inputLine);
                sb.append("\n");
            }
            if(sb.length() > 0){
                content = sb.toString();
            }
            return content;

        }catch(Exception e){
            if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "getContent error", e);

            return null;
        }
        finally {
            if(BR != null) {
                try {
                    BR.close();
                }catch(IOException e3){
                    if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "getContent error", e3);
                }
            }
        }
    }


    /**
     * Inner class so the worker thread can reach the enclosing handler's store.
     */
    public class SendTask implements Callable<Integer> {
        public final JSONObject info;
        public String stacktrace;

        public SendTask(JSONObject info, String stacktrace) {
            this.info = info;
            this.stacktrace = stacktrace;
        }

        @Override
        public Integer call() throws Exception {
            // Passes store.send's result through; send treats 0 as success and anything else as
            // failure.
            return store.send(info, stacktrace);
        }
    }
    /**
     * Returns true only when the task ran and returned exactly 0. An interrupt or an exception
     * thrown inside the task counts as failure.
     */
    public final boolean send(JSONObject jo, String stacktrace) {
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "sendToServer()");
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "sendToServer() - "+jo + "\n"+stacktrace);

        Future<Integer> future = sendExecutor.submit(new SendTask(jo, stacktrace));

        Integer re = 1;
        try {
            // Waits with no timeout, so a stalled server call holds the caller, including a
            // crashing thread.
            re = future.get();
        } catch (InterruptedException e) {
            re = 1;
        } catch (ExecutionException e) {
            re = 1;
        }
        return re == 0 ? true : false;
    }

    /**
     * Resends the fallback pairs left in logDir, deleting each pair once it is sent. It does
     * nothing without a user number, mounted external storage or a listener. Entries are handled
     * one by one, and each pair is sent synchronously.
     */
    public void checkSendingCrashLog() {
        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog()");
        if(!store.settings.hasUserNo()){
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - no auth id");
            return;
        }
        // The flag is set before the storage and listener checks, so it stays true even when those
        // return early.
        crashSending = true;
        if(crashSending){
            if(!ValidatorUtil.isExternalStorageMounted()){
                if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - sdcard mount error..");
                return;
            }
            CacheMarker encryption = CacheApplication.getInstance().getListener();
            if(encryption == null){
                if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - decrypt fail..");
                return;
            }
            File rootFile = new File(StoragePaths.logDir);
            // listFiles gives null when logDir does not exist or cannot be listed, and then
            // nothing is processed.
            File[] files = rootFile.listFiles();
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    File one = files[i];
                    // Directories are skipped, which keeps debug/ and its last_log pair out of
                    // this scan.
                    if (!one.isDirectory()) {
                        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - File[" + i + "] : " + one.getAbsolutePath());
                        String filepath = one.getAbsolutePath();
                        if(filepath.endsWith("_info")){
                            // Example: ".../X.trace_info" loses its 5-character "_info" suffix and
                            // becomes ".../X.trace_stack".
                            filepath = filepath.substring(0, filepath.length()-5) + "_stack";
                            if(FileUtils.fileExists(filepath)) {
                                if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - process File : " + one.getAbsolutePath() +" / " + filepath);
                                BufferedReader infoReader = null;
                                BufferedReader stackReader = null;
                                try
                                {
                                    boolean sendSuccess = false;
                                    String info;
                                    StringBuilder sb1 = new StringBuilder();

                                    infoReader = new BufferedReader(new FileReader(one.getAbsolutePath()));
                                    stackReader = new BufferedReader(new FileReader(filepath));

                                    String inputLine;
                                    // Info lines are joined with no separator, unlike the stack,
                                    // which keeps a \n after each line.
                                    while ((inputLine = infoReader.readLine()) != null) {
                                        sb1.append(inputLine);
                                    }
                                    info = sb1.toString();
                                    // A null result leaves sendSuccess false, so the pair stays on
                                    // disk for the next call.
                                    info = ((CloudEncryption) encryption).encrypt(info);
                                    if(info != null){
                                        sb1.setLength(0);
                                        while ((inputLine = stackReader.readLine()) != null) {
                                            sb1.append(inputLine);
                                            sb1.append("\n");
                                        }

                                        DeviceInfo2 deviceInfo2 = DeviceInfo2.fromJSONString(info);

                                        // Marks the record as resent from a stored file, as
                                        // opposed to one sent at crash time.
                                        deviceInfo2.setFileLog(true);
                                        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - info : " + toJsonString(deviceInfo2));
                                        if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - stack : " + sb1);
                                        sendSuccess = send(deviceInfo2.toJSONObject(), sb1.toString());
                                    }
                                    // Files are deleted only after the server accepted the pair; a
                                    // failed send keeps them for a retry.
                                    if (sendSuccess) {
                                        FileUtils.deleteFile(one.getAbsolutePath());
                                        FileUtils.deleteFile(filepath);
                                    }
                                }catch(Exception e) {
                                    if (Logger.isLoggable(Log.ERROR))
                                        Logger.error("ProdExceptionHandler", "checkSendingCrashLog error", e);

                                    // Any exception while reading, parsing or sending deletes the
                                    // pair, so a pair that cannot be processed is not retried.
                                    FileUtils.deleteFile(one.getAbsolutePath());
                                    FileUtils.deleteFile(filepath);
                                }
                                finally
                                {
                                    if(infoReader != null) {
                                        try {
                                            infoReader.close();
                                        }catch(IOException e3){
                                            if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "checkSendingCrashLog error", e3);
                                        }

                                    }
                                    if(stackReader != null) {
                                        try {
                                            stackReader.close();
                                        }catch(IOException e3){
                                            if(Logger.isLoggable(Log.ERROR)) Logger.error("ProdExceptionHandler", "checkSendingCrashLog error", e3);
                                        }
                                    }
                                }
                            }
                            else{
                                // 짝이 없는 info 파일이 있을 때는 info 파일도 삭제한다.
                                FileUtils.deleteFile(one.getAbsolutePath());
                            }
                        }
                        else if(filepath.endsWith("_stack")) {
                            // Example: ".../X.trace_stack" loses "_stack" (6 characters) and
                            // becomes ".../X.trace_info". A stack file whose info partner still
                            // exists is left for the _info branch.
                            filepath = filepath.substring(0, filepath.length()-6) + "_info";
                            if(!FileUtils.fileExists(filepath)) {
                                FileUtils.deleteFile(one.getAbsolutePath());
                            }
                        }
                        else{
                            // Every other top-level file in logDir is deleted, whatever its name.
                            FileUtils.deleteFile(one.getAbsolutePath());
                        }
                    }
                }
            }
        }
        else{
            if(Logger.isLoggable(Log.INFO)) Logger.info("ProdExceptionHandler", "checkSendingCrashLog() - WiFi is not connected..");
        }
    }
}
