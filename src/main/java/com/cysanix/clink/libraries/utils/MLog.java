package com.cysanix.clink.libraries.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide static switches. Every level method except i(String, Throwable) returns without
 * output while debugEnabled is false.
 */
public class MLog {
    public static String defaultTag = "CLINK";
    public static boolean debugEnabled = false;
    public static boolean appendToFile = false;


    /**
     * 디버그 옵션을 켠다. Default=off
     *
     * @param enabled true: 디버그 로그를 출력한다. false:디버그 로그를 출력하지 않는다. (Default=false)
     */
    public static void enableDebug(boolean enabled) {
        // Leaves appendToFile untouched. Turning debug off still stops file output, because file
        // writes happen only inside the level methods.
        MLog.debugEnabled = enabled;
    }


    /**
     * 기본 태크를 지정한다. Default="CLINK"
     *
     * @param defaultTag 기본 태크
     */
    public static void setDefaultTag(String defaultTag) {
        // Used by every overload that takes no explicit tag.
        MLog.defaultTag = defaultTag;
    }


    /**
     * 파일로 로깅하기 옵션을 켠다. debug 옵션도 이 함수가 호출되면 켜진다. Default=off
     */
    public static void enableAppendToFile() {
        // Debug must be on as well, since the level methods return before reaching writeToLogFile
        // when it is off.
        debugEnabled = true;
        appendToFile = true;
    }


    /**
     * 현재 Debug 옵션이 켜져있는지 확인한다.
     *
     * @return true: 디버그 로그를 출력한다. false:디버그 로그를 출력하지 않는다.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }


    /**
     * Method 호출자의 정보를 얻는다.
     * [호출자 class이름].([호출자 method이름]):[호출자 라인번호] -:
     * ex) <pre>MLog.d(MLog.getCallingMethodInfo());</pre>
     * ※ 가급적 사용하지 않도록 한다. 시스템 리소스를 조금 잡아먹는다.
     *
     * @return 호출자 method명. 알 수 없는 경우 null
     */
    public static String getCallingMethodInfo() {

        try {
            // Thrown only to capture the current stack.
            throw new Exception();
        }
        catch (Exception e) {
            StackTraceElement[] ste = e.getStackTrace();

            if (ste != null && ste.length >= 2) {
                // ste[0] is this method and ste[1] its caller, which is the method reported.
                StackTraceElement callingStE = ste[1];
                if (callingStE != null) {
                    return callingStE.getClassName() + ".(" + callingStE.getMethodName() + "):[" + callingStE.getLineNumber() + "] -:";
                }
            }
        }

        return null;
    }


    /**
     * 현재 시각과 함께 로컬 스토리지에 로그의 내용을 기록한다.
     *
     * @param tag Tag
     * @param msg Msg
     */
    public static void writeToLogFile(String tag, String msg) {
        // Opens, appends and closes the file on every call, so each line costs a file open.
        if (!appendToFile) return;
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Clink/invoke.log");

        // If the directory or the file cannot be created, the line is dropped without notice.
        if (f.getParentFile() != null && !f.getParentFile().exists()) if (!f.getParentFile().mkdirs()) return;

        try {
            if (!f.exists()) if (!f.createNewFile()) return;
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));

            FileWriter fw = new FileWriter(f, true);
            String outString;
            // Line format is "<time> : [tag] msg"; the bracketed tag is left out when the tag is
            // null or empty.
            if (tag != null && tag.length() > 0) {
                outString = logTime + " : [" + tag + "] " + msg + "\n";
            }
            else {
                outString = logTime + " : " + msg + "\n";
            }
            try {
                fw.write(outString);
                fw.flush();
            }
            finally {
                fw.close();
            }
        }
        catch (IOException e) {
            Log.e(MLog.defaultTag, "", e);
        }
    }


    /**
     * VERBOSE collor로 입력된 메세지를 출력한다.
     *
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void v(String tag, String msg, Throwable strThrowable) {
        // A null throwable selects the two-argument Log call.
        if (!debugEnabled) return;

        if (strThrowable != null) {
            Log.v(tag, msg, strThrowable);
        }
        else {
            Log.v(tag, msg);
        }

        writeToLogFile(tag, msg);
    }


    /**
     * debug 레벨의 로그를 출력한다.
     *
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void d(String tag, String msg, Throwable strThrowable) {

        if (!debugEnabled) return;
        // The fixed frame index depends on call depth. Adding or removing a wrapper between the
        // caller and this method shifts which frame is reported.
        StackTraceElement callingStE = Thread.currentThread().getStackTrace()[4];
        String className = callingStE.getClassName();

        if (strThrowable != null) {
            // Only the simple class name after the last dot goes into logcat. The file receives
            // the plain msg.
            Log.d(tag, "[d][" + className.substring(className.lastIndexOf('.') + 1) + "] " + msg, strThrowable);
        }
        else {
            Log.d(tag, "[d][" + className.substring(className.lastIndexOf('.') + 1) + "] " + msg);
        }

        writeToLogFile(tag, msg);
        return;
    }


    /**
     * error 레벨의 로그를 출력한다.
     *
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void e(String tag, String msg, Throwable strThrowable) {

        if (!debugEnabled) return;

        // Same call-depth rule as in d. This frame's file name, method name and line number go
        // into the logcat text.
        StackTraceElement callingStE = Thread.currentThread().getStackTrace()[4];
        String className = callingStE.getMethodName();
        if (strThrowable != null) {
            Log.e(tag, "[e][" + callingStE.getFileName() + "][" + className + "][" + callingStE.getLineNumber() + "] " + msg, strThrowable);
        }
        else {
            Log.e(tag, "[e][" + callingStE.getFileName() + "][" + className + "][" + callingStE.getLineNumber() + "] " + msg);
        }

        writeToLogFile(tag, msg);
        return;
    }

    /**
     * info 레벨의 로그를 출력한다.
     *
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void i(String tag, String msg, Throwable strThrowable) {

        if (!debugEnabled) return;

        if (strThrowable != null) {
            Log.i(tag, msg, strThrowable);
        }
        else {
            Log.i(tag, msg);
        }

        writeToLogFile(tag, msg);
        return;
    }


    /**
     * WARN collor로 입력된 메세지를 출력한다.
     *
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void w(String tag, String msg, Throwable strThrowable) {
        if (!debugEnabled) return;
        if (strThrowable != null) {
            Log.w(tag, msg, strThrowable);
        }
        else {
            Log.w(tag, msg);
        }

        writeToLogFile(tag, msg);
    }


    /**
     * @param msg 입력된 메세지
     */
    public static void v(String msg) {
        v(MLog.defaultTag, msg, null);
        return;
    }


    /**
     * @param msg 입력된 메세지
     */
    public static void d(String msg) {
        d(MLog.defaultTag, msg, null);
        return;
    }


    /**
     * @param msg 입력된 메세지
     */
    public static void i(String msg) {
        i(MLog.defaultTag, msg, null);
        return;
    }


    /**
     * @param msg 입력된 메세지
     */
    public static void w(String msg) {
        w(MLog.defaultTag, msg, null);
        return;
    }


    /**
     * @param msg 입력된 메세지
     */
    public static void e(String msg) {
        e(MLog.defaultTag, msg, null);
        return;
    }


    /**
     * @param strThrowable 입력된 예외
     */
    public static void e(Throwable strThrowable) {
        // Empty message; the throwable carries the content.
        e(MLog.defaultTag, "", strThrowable);
        return;
    }


    /**
     * @param tag     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void i(String tag, Throwable strThrowable) {
        // Skips the debugEnabled check and the log file, so this always reaches logcat. The first
        // argument is the message and defaultTag is the tag.
        Log.i(MLog.defaultTag, tag, strThrowable);
        return;
    }


    /**
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     */
    public static void i(String tag, String msg) {
        i(tag, msg, null);
        return;
    }


    /**
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     */
    public static void v(String tag, String msg) {
        v(tag, msg, null);
        return;
    }


    /**
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     */
    public static void w(String tag, String msg) {
        w(tag, msg, null);
        return;
    }


    /**
     * @param tag     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void d(String tag, Throwable strThrowable) {
        // The first argument is the message here, logged under defaultTag. The e, v and w (String,
        // Throwable) overloads behave the same way.
        d(MLog.defaultTag, tag, strThrowable);
        return;
    }


    /**
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     */
    public static void d(String tag, String msg) {
        d(tag, msg, null);
        return;
    }


    /**
     * @param tag     입력된 메세지를 수행한 CLASS 이름
     * @param msg     입력된 메세지
     */
    public static void e(String tag, String msg) {
        e(tag, msg, null);
        return;
    }


    /**
     * @param tag     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void e(String tag, Throwable strThrowable) {
        e(MLog.defaultTag, tag, strThrowable);
        return;
    }


    /**
     * @param tag     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void v(String tag, Throwable strThrowable) {
        v(MLog.defaultTag, tag, strThrowable);
        return;
    }


    /**
     * @param tag     입력된 메세지
     * @param strThrowable 입력된 예외
     */
    public static void w(String tag, Throwable strThrowable) {
        w(MLog.defaultTag, tag, strThrowable);
        return;
    }

    /**
     * VERBOSE collor로 라인을 출력한다.
     */
    public static void vLine() {
        v(MLog.defaultTag, "-----------------------------------------------------------------------", null);
    }

    /**
     * DEBUG collor로 라인을 출력한다.
     */
    public static void dLine() {
        d(MLog.defaultTag, "-----------------------------------------------------------------------", null);
    }

    /**
     * INFO collor로 라인을 출력한다.
     */
    public static void iLine() {
        i(MLog.defaultTag, "-----------------------------------------------------------------------", null);
    }

    /**
     * WARN collor로 라인을 출력한다.
     */
    public static void wLine() {
        w(MLog.defaultTag, "-----------------------------------------------------------------------", null);
    }

    /**
     * ERROR collor로 라인을 출력한다.
     */
    public static void eLine() {
        e(MLog.defaultTag, "-----------------------------------------------------------------------", null);
    }
}
