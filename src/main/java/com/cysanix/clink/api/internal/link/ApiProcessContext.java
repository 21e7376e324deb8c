/*
 * Holds the per-API state of one backup or restore run: counts, percent, result code and message,
 * file paths and the component doing the work, all exposed through the event interface. Executors
 * update it from component callbacks and hand it, or a shallow copy, to the notifier. The success
 * count is derived: both addErrorMessage and setTotalCount keep it as total minus errors.
 */
package com.cysanix.clink.api.internal.link;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.info.BaseValues;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * API context information
 */
public class ApiProcessContext implements IClinkApiEvent, Cloneable {
    /** Perform backup or restore API ID (COMPONENT ID) */
    public int apiId;
    /** Perform backup or restore API message type (ClinkAPIConst.PROGRESS_TYPE) */
    public int progressType;
    public String backupFilePath;
    public String restoreFilePath;
    public BaseValues baseValues;
    /** Progress percent */
    public int percent = 0;
    /** the number of items that were currently processed */
    public long currentCount;
    /** Total number of item(s) */
    public long totalCount;
    /** the number of items that occurred error(s) */
    public long errorCount;
    /** the number of items that occurred success(s) */
    public long successCount;
    /** Error result, keys are 'UDM.RESULT_CODE', values are error counts of RESULT_CODE */
    public Map<Integer, Integer> errorCountsById;
    /** Result code */
    public int resultCode;
    public String resultMessage;
    public IBaseComponent component;

    /**
     * Counts start at zero and the error map starts empty. resultCode stays 0, and the paths,
     * message and component stay null until they are set.
     */
    public ApiProcessContext(int apiId, int progressType, BaseValues baseValues) {
        this.apiId = apiId;
        this.progressType = progressType;
        this.baseValues = baseValues;
        this.currentCount = 0;
        this.totalCount = 0;
        this.errorCount = 0;
        this.successCount = 0;
        this.errorCountsById = new HashMap<Integer, Integer>();
    }

    /**
     * Adds errorCount to both the per-code tally and the overall error count, then re-derives
     * success when a total is known. Example: with total 10 and errors 2, adding 3 for one code
     * gives errors 5 and success 5. With total 0, success is left as it was.
     */
    public void addErrorMessage(int resultCode, int errorCount) {
        if (errorCountsById.containsKey(resultCode)) {
            errorCountsById.put(resultCode, errorCountsById.get(resultCode) + errorCount);
        } else {
            errorCountsById.put(resultCode, errorCount);
        }
        this.errorCount += errorCount;
        if (totalCount > 0) {
            successCount = totalCount - this.errorCount;
        }
        MLog.d("ApiProcessContext addErrorMessage() error id : " + resultCode, ", count : " + errorCountsById.get(resultCode));
    }

    /**
     * Object.clone is shallow, so the copy shares errorCountsById, baseValues and component with
     * the original. If cloning throws, a fresh context carrying only id, type and base values is
     * returned instead.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (Exception e) {
            MLog.e(e);
            clone = new ApiProcessContext(this.apiId, this.progressType, this.baseValues);
        }

        return clone;
    }

    @Override
    public int getApiId() {
        return apiId;
    }

    @Override
    public String getBackupFilePath() {
        return backupFilePath;
    }

    @Override
    public BaseValues getBaseValues() {
        return baseValues;
    }

    public IBaseComponent getComponent() {
        return component;
    }

    @Override
    public long getCurrentCount() {
        return currentCount;
    }

    @Override
    public Map<Integer, Integer> getErrorResult() {
        return errorCountsById;
    }

    @Override
    public long getErrorount() {
        return errorCount;
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public int getProgressType() {
        return progressType;
    }

    public String getRestoreFilePath() {
        return restoreFilePath;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public long getSuccessCount() {
        return successCount;
    }

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * True while processing has not reached the total, for example 3 of 10, and also true if
     * current ever exceeds total.
     */
    public boolean isDiffCount() {
        return currentCount != totalCount;
    }

    @Override
    public boolean isSuccess() {
        return this.resultCode == ClinkAPIConst.RETURN_CDOE.SUCCESS;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setBackupFilePath(String filePath) {
        backupFilePath = filePath;
    }

    public void setComponent(IBaseComponent component) {
        this.component = component;
    }

    public void setCurrentCount(long currentCount) {
        this.currentCount = currentCount;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }

    public void setRestoreFilePath(String filePath) {
        restoreFilePath = filePath;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Recomputes success from the current error count, so errors added before the total was known
     * are still subtracted: errors 2 followed by total 10 gives success 8.
     */
    public void setTotalCount(long total) {
        totalCount = total;
        successCount = totalCount - errorCount;
    }

}
