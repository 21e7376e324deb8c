/*
 * Turns raw counts from a backup or restore step into percent reports for an IProgressListener,
 * tagged with a component id and progress type. percent is shared state. progress(long,long) and
 * the phase-weighted overload report only when the new value differs from it, while the other
 * overloads forward straight through. Every method logs, rather than throws, when the listener is
 * null.
 */
package com.cysanix.clink.libraries;

import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.ProgressUtil;

public class ProgressNotifier {

    public enum ProgressType {
        DUPLICATION_CHECK,
        SIZE_CHECK,
        INSERT,
        DELETE,
        READ
    }

    public UDM.COMPONENT_ID id;
    public UDM.PROGRESS_TYPE type;
    public IProgressListener listener;

    public int percent = 0;
    public long currentCount = 0;
    public long totalCount = 0;

    public ProgressNotifier(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE type,
                            IProgressListener listener) {
        this.id = id;
        this.type = type;
        this.listener = listener;
        // The int arguments resolve to progress(long, long), so the first report goes through the
        // same change check against percent.
        progress(0, 100);
    }

    public UDM.COMPONENT_ID getId() {
        return id;
    }

    public void setId(UDM.COMPONENT_ID id) {
        this.id = id;
    }

    public IProgressListener getListener() {
        return listener;
    }

    public void setListener(IProgressListener listener) {
        this.listener = listener;
    }

    public UDM.PROGRESS_TYPE getType() {
        return type;
    }

    public void setType(UDM.PROGRESS_TYPE type) {
        this.type = type;
    }

    public long getCurrentCount() {
        return currentCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getPercent() {
        return percent;
    }

    public void progress(ProgressType progressType, int current, int total) {
        if (listener == null) {
            MLog.e("Listener is null");
            return;
        }

        currentCount = current;
        totalCount = total;
        int curPer = 0;
        switch (progressType) {
            case DUPLICATION_CHECK:
            case SIZE_CHECK:
                // Check phases fill the first 30 percent, using the ratio 3*current over 10*total.
                // current is set to 0, so the listener sees 0 while currentCount keeps the real
                // count.
                curPer = ProgressUtil.getPercent(current * 3, total * 10);
                current = 0;
                break;
            case INSERT:
            case READ:
                // Insert and read fill 30 to 100 percent: with total 50 and current 25 the ratio
                // is (175+150)/500, i.e. 0.65. The products are int, so a total above
                // Integer.MAX_VALUE/10 wraps around.
                curPer = ProgressUtil.getPercent(((current * 7) + (total * 3)), total * 10);
                break;
            // Leaves curPer at 0, so a report goes out only if the stored percent was not already
            // 0.
            case DELETE:
                break;
        }

        if (percent == curPer) {
            return;
        }

        percent = curPer;
        listener.onProcess(id, type, current, totalCount, percent);
    }

    public void progress(long current, long total) {
        if (listener != null) {
            currentCount = current;
            totalCount = total;
            int percent = ProgressUtil.getPercent(current, total);

            if (this.percent == percent) {
                return;
            }

            this.percent = percent;
            listener.onProcess(id, type, current, total, this.percent);
        } else {
            MLog.e("Listener is null");
        }
    }

    /**
     * Skips the change check and leaves currentCount, totalCount and percent untouched.
     */
    public void progress(long current, long total, int percent) {
        if (listener != null) {
            listener.onProcess(id, type, current, total, percent);
        } else {
            MLog.e("Listener is null");
        }
    }

    /**
     * Sends the value as both count and percent with a total of 100, cast to int with no range
     * check.
     */
    public void progress(long percent) {
        if (listener != null) {
            listener.onProcess(id, type, percent, 100, (int) percent);
        } else {
            MLog.e("Listener is null");
        }
    }

    public void error(UDM.RESULT_CODE errCode) {
        if(listener != null) {
            listener.onError(id, type, errCode, "");
        } else {
            MLog.e("Listener is null");
        }
    }

    public void error(UDM.RESULT_CODE errCode, String errMessage) {
        // Defaults errType to 1 and uses the five-argument onError, whereas error(errCode) uses
        // the four-argument one with an empty message.
        error(errCode, errMessage, 1);
    }

    public void error(UDM.RESULT_CODE errCode, String errMessage, int errType) {
        if(listener != null) {
            listener.onError(id, type, errCode, errMessage, errType);
        } else {
            MLog.e("Listener is null");
        }
    }

    public void complete(ComponentItems items) {
        if (listener != null) {
            listener.onComplete(id, type, items);
        } else {
            MLog.e("Listener is null");
        }
    }

}
