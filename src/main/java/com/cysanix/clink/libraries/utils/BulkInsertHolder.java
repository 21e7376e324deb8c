/*
 * Inserts rows through ContentResolver.bulkInsert on a worker thread while another thread collects
 * them into chunks. The producer fills currentChunk with addToChunk, counts finished items with
 * endOfChunk, and hands the chunk off with applyBatch, which queues the chunk and its item count
 * in the same order. run takes each chunk, inserts it, adds its count to insertedCount and reports
 * progress. The loop ends when insertedCount reaches totalCount or canceled is set; an exception
 * is reported as an insert error followed by complete(null).
 */
package com.cysanix.clink.libraries.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BulkInsertHolder extends Thread {
    public Context context;
    public Uri uri;
    public ProgressNotifier progressNotifier;
    public ConcurrentLinkedQueue<ArrayList<ContentValues>> workQueue =
            new ConcurrentLinkedQueue<ArrayList<ContentValues>>();
    /**
     * volatile so the worker loop sees a setCancel call made from another thread.
     */
    public volatile boolean canceled;
    public int insertedCount = 0;
    public int totalCount = 0;
    public int chunkOpCount = 0;
    public int batchSize = 0;
    public ArrayList<ContentValues> currentChunk;
    public ArrayList<Integer> chunkCounts;

    public BulkInsertHolder(Context context, Uri uri, ProgressNotifier progressNotifier,
                            int totalCount, int batchSize) {
        this.setPriority(Thread.MAX_PRIORITY);
        this.context = context;
        this.uri = uri;
        this.progressNotifier = progressNotifier;
        this.totalCount = totalCount;
        this.batchSize = batchSize;
        this.currentChunk = new ArrayList<ContentValues>(this.batchSize + 10);
        this.chunkCounts = new ArrayList<Integer>(this.batchSize / 4);
    }

    public void addToChunk(ContentValues cv) {
        currentChunk.add(cv);
    }

    public void applyBatch() {
        // The count goes in before the chunk is queued, so run finds it when it polls that chunk.
        synchronized (chunkCounts) {
            chunkCounts.add(chunkOpCount);
        }
        workQueue.add(currentChunk);
        chunkOpCount = 0;
        currentChunk = new ArrayList<ContentValues>();
    }

    public void endOfChunk() {
        chunkOpCount++;
    }

    public int getChunkSize() {
        return currentChunk.size();
    }

    public void run() {
        try {
            while (insertedCount < totalCount && !canceled) {
                ArrayList<ContentValues> workingList = workQueue.poll();
                if (workingList == null) {
                    sleep(500);
                    MLog.i("bulkInsert: sleep(500)");
                    continue;
                }
                // The list is copied into an array because bulkInsert takes ContentValues[].
                ContentValues[] values = new ContentValues[workingList.size()];

                for (int ii = 0; ii < workingList.size(); ii++)
                    values[ii] = workingList.get(ii);
                context.getContentResolver().bulkInsert(uri, values);
                int currentChunkCc;
                synchronized (chunkCounts) {
                    currentChunkCc = chunkCounts.remove(0);
                }
                // insertedCount grows by the chunk's item count, not its row count, and progress
                // is reported against totalCount after every chunk.
                insertedCount += currentChunkCc;
                MLog.i("bulkInsert: bulkInsertCount: " + currentChunkCc);
                progressNotifier.progress(insertedCount, totalCount);
            }
        } catch (Exception ex) {
            MLog.e(ex);
            progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, ex.getMessage(), totalCount - insertedCount);
            progressNotifier.complete(null);
        }
    }

    public synchronized void setCancel(boolean cancel) {
        canceled = cancel;
    }
}
