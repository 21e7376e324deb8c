/*
 * Applies content-provider operations on a worker thread while another thread builds them. The
 * producer adds operations with addToChunk, marks finished items with endOfChunk, and queues the
 * chunk with applyBatch, which also records the chunk's item count in chunkCounts. run polls the
 * queue, applies each chunk through ContentResolver.applyBatch on the uri's authority, and pops
 * the matching count. Counts and chunks are queued in the same order, so the head of chunkCounts
 * belongs to the chunk just applied. A caught failure is reported through progressNotifier and
 * sets finishException.
 */
package com.cysanix.clink.libraries.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplyBatchHolder extends Thread {
    public Context context;
    public Uri uri;
    public ProgressNotifier progressNotifier;
    public ConcurrentLinkedQueue<ArrayList<ContentProviderOperation>> workQueue =
            new ConcurrentLinkedQueue<ArrayList<ContentProviderOperation>>();
    public AtomicBoolean isCanceled = new AtomicBoolean(false);
    /**
     * Set by handleError; read through isFinishException to tell a failed run from one that
     * finished or was canceled.
     */
    public boolean finishException;
    /**
     * Items already applied, guarded by this object's monitor. It is advanced both by
     * increaseCurPos and by run after each chunk, and compared with totalCount to end the loop.
     */
    public int curPos = 0;
    public int totalCount = 0;
    /**
     * Number of endOfChunk calls since the last applyBatch, which may differ from the number of
     * operations in currentChunk.
     */
    public int chunkOpCount = 0;
    public int currentCount = 0;
    public int batchSize = 0;
    public ArrayList<ContentProviderOperation> currentChunk;
    public ArrayList<Integer> chunkCounts;

    public ApplyBatchHolder(Context context, Uri uri, ProgressNotifier progressNotifier,
                            int totalCount, int batchSize) {
        super("ApplyBatchHolder");
        this.setPriority(Thread.MAX_PRIORITY);
        this.context = context;
        this.uri = uri;
        this.progressNotifier = progressNotifier;
        this.totalCount = totalCount;
        this.batchSize = batchSize;
        this.currentChunk = new ArrayList<ContentProviderOperation>(this.batchSize + 10);
        this.chunkCounts = new ArrayList<Integer>(this.batchSize / 4);
    }

    public final void handleError(UDM.RESULT_CODE errCode, Exception e) {
        MLog.e("Exception : " + e.getMessage());
        // The third argument is the number of items not yet applied; for example, a total of 200
        // with 120 applied reports 80.
        progressNotifier.error(errCode, e.getMessage(), totalCount - currentCount);
        progressNotifier.complete(null);
        finishException = true;
    }

    public void addToChunk(ContentProviderOperation cpo) {
        currentChunk.add(cpo);
    }

    public void applyBatch() {
        // The count is recorded before the chunk is queued, so run never polls a chunk whose count
        // is missing from chunkCounts. A fresh list then replaces currentChunk, so later
        // addToChunk calls do not touch the queued one.
        synchronized (chunkCounts) {
            chunkCounts.add(chunkOpCount);
        }
        workQueue.add(currentChunk);
        chunkOpCount = 0;
        currentChunk = new ArrayList<ContentProviderOperation>();
    }

    public void endOfChunk() {
        chunkOpCount++;
    }

    public int getChunkSize() {
        return currentChunk.size();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public synchronized void increaseCurPos() {
        curPos++;
    }

    public boolean isFinishException() {
        return finishException;
    }

    public void run() {
        try {
            int pos;
            ArrayList<ContentProviderOperation> workingList = null;
            synchronized (this) {
                pos = curPos;
            }
            while (pos < totalCount && !isCanceled.get()) {
                workingList = workQueue.poll();
                if (workingList == null) {
                    // An empty queue means the producer has not caught up. The worker waits half a
                    // second and checks again until curPos reaches totalCount or setCancel(true)
                    // is called.
                    sleep(500);
                    MLog.d("applyBatch: sleep(500)");
                    continue;
                }
                // A chunk of more than 500 operations is rejected before any of it is applied, and
                // it ends the run through handleError.
                if (workingList.size() > 500) {
                    MLog.d("Too many workingList. Discard.");
                    throw new OperationApplicationException("Too many operations in one batch: " + workingList.size());
                }
                context.getContentResolver().applyBatch(uri.getAuthority(), workingList);
                int currentChunkCc;
                synchronized (chunkCounts) {
                    currentChunkCc = chunkCounts.remove(0);
                }
                // Progress advances by items, not operations: a chunk of 120 operations built from
                // 30 endOfChunk calls adds 30.
                currentCount += currentChunkCc;
                synchronized (this) {
                    curPos += currentChunkCc;
                    pos = curPos;
                }
            }
        } catch (RemoteException e) {
            handleError(UDM.RESULT_CODE.ERROR_DB_INSERT, e);
        } catch (OperationApplicationException e) {
            handleError(UDM.RESULT_CODE.ERROR_DB_INSERT, e);
        } catch (InterruptedException e) {
            handleError(UDM.RESULT_CODE.ERROR_DB_INSERT, e);
        } catch (IllegalStateException e) {
            handleError(UDM.RESULT_CODE.ERROR_DATABASE_CLOSED, e);
        } catch (SQLiteException e) {
            handleError(UDM.RESULT_CODE.ERROR_DB_INSERT, e);
        }
    }

    public void setCancel(boolean cancel) {
        isCanceled.set(cancel);
    }
}
