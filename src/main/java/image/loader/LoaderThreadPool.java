/*
 * Fixed-size thread pool for image loading. The size is either given or derived from the CPU
 * count; the derived size is at least 4 and is cached in a static field. Threads are named from
 * the prefix, are non-daemon and run at normal priority. submit wraps each task in a FutureTask
 * and executes that same object, so the returned Future can be passed to remove to drop a queued
 * task.
 */
package image.loader;

import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LoaderThreadPool extends ThreadPoolExecutor {
   /**
    * 0 means not computed yet. volatile makes the stored value visible to other threads, though
    * two threads may compute it at the same time.
    */
   public static volatile int cachedPoolSize;

   public LoaderThreadPool(String threadPrefix) {
      // Core and maximum size are equal and the queue is unbounded, so the thread count never goes
      // past the size and extra tasks wait in the queue.
      super(getCpuCount(), getCpuCount(), 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), createThreadFactory(threadPrefix));
   }

   public LoaderThreadPool(int size, String threadPrefix) {
      super(size, size, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), createThreadFactory(threadPrefix));
   }

   private static ThreadFactory createThreadFactory(String threadPrefix) {
      app.concurrent.ThreadFactoryBuilder builder = new app.concurrent.ThreadFactoryBuilder();
      builder.setNameFormat(threadPrefix);
      builder.setDaemon(false);
      builder.setPriority(Thread.NORM_PRIORITY);
      return builder.build();
   }

   public static int getCpuCount() {
      if (cachedPoolSize == 0) {
         int coreCount = Runtime.getRuntime().availableProcessors();
         // Below API level 17 the cpuN entries under /sys/devices/system/cpu are also counted, and
         // the larger count wins.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Allows the disk read under StrictMode for this lookup only. The previous policy is
            // restored in finally, even if listing fails.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
            File[] listFiles;
            try {
               listFiles = new File("/sys/devices/system/cpu/").listFiles(new PatternFilenameFilter(Pattern.compile("cpu[0-9]+")));
            } catch (Throwable t) {
               listFiles = null;
            } finally {
               StrictMode.setThreadPolicy(oldPolicy);
            }

            int listFilesCount = listFiles != null ? listFiles.length : 0;
            // A failed or empty listing counts as 1, so the result is never below
            // availableProcessors.
            coreCount = Math.max(Math.max(1, listFilesCount), coreCount);
         }

         // Example: a 2-core device gets 4 threads and an 8-core device gets 8.
         cachedPoolSize = Math.max(4, coreCount);
      }

      return cachedPoolSize;
   }

   @Override
   public Future<?> submit(Runnable task) {
      FutureTask ftask = new FutureTask(task, null);
      execute(ftask);
      return ftask;
   }
}
