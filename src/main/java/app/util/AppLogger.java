/*
 * Logs tagged messages through a back end chosen by create: rotating files in the app cache
 * directory, an in-memory list of the latest ten lines, or no storage at all. The file and memory
 * loggers extend BaseLogger, which queues each write as a guarded task on one background thread,
 * so writes keep call order and callers don't wait for them. Their error and info calls also pass
 * the message at once to Logger when that level is loggable, while debug reaches only the back
 * end. close stops the queue, and for files a further thread waits for queued writes before
 * closing the handler.
 */
package app.util;

import android.os.Binder;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import shared.util.text.builder.FloatMath;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;

public abstract class AppLogger {

	public static enum LogTarget { 
		LOGCAT, 
		FILE, 
		MEMORY
	}
	
	/**
	 * Never returns null for a non-null target: LOGCAT, a blank name, or an IOException while
	 * opening the file handler all fall back to a NullLogger.
	 */
	public static AppLogger create(AppLogger.LogTarget logTarget, String name) {
		
		switch (logTarget) {
		case LOGCAT:
			return new NullLogger();
		case FILE:
			if (!ValidatorUtil.isBlank(name)) {
				try {
					return new FileLogger(name);
				} catch (IOException e) {
				}
			}
			break;
		case MEMORY:
			if (!ValidatorUtil.isBlank(name)) {
				return new MemoryLogger(name);
			}
			break;
		}
		return new NullLogger();
	}
	
	
	public abstract void debug(String tag, String message);
	public abstract void error(String tag, String message);
	public abstract void info(String tag, String message);
	public abstract void close();


	/**
	 * File에 Logging 되는 Logger으로서 별도의 Thread에서 동작하며 Log를 남기는 즉시 file에 write하고 close될 때 file handler를 닫는다.
	 */
	public static class FileLogger extends BaseLogger {

		public final static SimpleDateFormat s_dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
		public final Date curDate = new Date();
		public FileHandler fileHandler = null;
		public java.util.logging.Logger logger = null;

		public FileLogger(String name) throws IOException {
			super(name);

			// With %g in the pattern, FileHandler rotates over up to 100 files of about 1 MB each,
			// so file logs stay near 100 MB at most. The append flag makes it add to an existing
			// file instead of truncating it.
			final int limit = 1024 * 1024;	// 1 MB
			final int count = 100;			// 100 files
			final String pattern = FloatMath.join(new StringBuilder().append(CloudApplication.getInstance().getApplicationContext().getCacheDir()), File.separator, name, "%g.log");
			fileHandler = new FileHandler(pattern, limit, count, true);
			fileHandler.setFormatter(new LogRecordFormatter(this));
			
			logger = java.util.logging.Logger.getLogger(name);
			logger.addHandler(fileHandler);
			// Level ALL lets the FINER debug records through. Disabling parent handlers keeps
			// these lines out of the root logger's handlers.
			logger.setLevel(Level.ALL);
			logger.setUseParentHandlers(false);
		}		
		
		@Override
		public void debug(final String tag, final String message) {
			// The line is built inside the task, so getCallingPid is read on the background
			// thread. For example, debug("Net", "ok") is written as DNet(pid): ok after the
			// timestamp.
			post(() -> logger.log(Level.FINER, String.format(Locale.getDefault(), "D%s(%d): %s\n", tag, Binder.getCallingPid(), message)));
		}
		
		@Override
		public void error(final String tag, final String message) {

			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(tag, message);
			}
			post(() -> logger.log(Level.SEVERE, String.format(Locale.getDefault(), "E%s(%d): %s\n", tag, Binder.getCallingPid(), message)));
		}
		
		@Override
		public void info(final String tag, final String message) {
			
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info(tag, message);
			}
			post(() -> logger.log(Level.INFO, String.format(Locale.getDefault(), "I%s(%d): %s\n", tag, Binder.getCallingPid(), message)));
		}

		@Override
		public void close() {

			super.close();
			// super.close must run first. Shutting the executor down lets queued writes finish and
			// rejects new posts, and it is what lets awaitTermination return before the minute is
			// up. The waiting happens on its own thread, so close doesn't block.
			new LogFlushThread(fileHandler, executor).start();
		}
	}
	
	/**
	 * 내부적으로 Handle되지 않은 모든 Runtime exception은 Thread를 중단시킬 수 있으므로 
	 * 해당 Exception을 잡기 위해 Runnable을 Exception Guard가 적용된 Runnable로 wrapping한다. 
	 */
	public static class SafeRunnable implements Runnable {

		public final Runnable task;

		public SafeRunnable(Runnable runnable) {
			this.task = runnable;
		}

		@Override
		public void run() {

			// Any Throwable, Errors included, is dropped, so a failing write loses only its own
			// entry.
			try {
				task.run();
			}
			catch (Throwable th) {
			}
		}
	}	
	
	/**
	 * Thread를 종료하고 FileHandler를 닫는다.
	 */
	public static class LogFlushThread extends Thread {
		
		public final FileHandler handler;
		public final ExecutorService executor;
		
		public LogFlushThread(FileHandler fileHandler, ExecutorService executorService) {
			
			this.handler = fileHandler;
			this.executor = executorService;
		}
		
		@Override
		public void run() {
			
			try {
				// NOTE : 종료하고 최대 1분까지 대기
				executor.awaitTermination(1, TimeUnit.MINUTES);
			}
			catch (InterruptedException e) {
				// On interrupt the queued writes are cancelled. After an interrupt or a timeout
				// the handler is still closed below.
				executor.shutdownNow();
			}

			handler.close();
		}
	}

	/**
	 * background thread에서 Log를 수행하고 close() 호출 시 대기 중인 작업을 마친 후 Thread를 종료시킨다.
	 */
	public static abstract class BaseLogger extends AppLogger {
		
		public final ExecutorService executor;

		public BaseLogger(final String name) {
			// One worker thread runs tasks in submission order. This keeps log lines ordered and
			// lets MemoryLogger change its list without locks.
			executor = Executors.newSingleThreadExecutor((r) -> new Thread(r, FloatMath.join("BaseBackgroundLogger # ", name)));
		}

		public void post(Runnable runnable) {
			try {
				executor.submit(new SafeRunnable(runnable));
			}
			catch (RejectedExecutionException e) {
				// NOTE : executor::shutdown() 호출 후 새로운 Task submit시 거절되고 exception 발생
			}
		}

		@Override
		public void close() {
			executor.shutdown();
		}
	}
	
	/**
	 * Logging되어야할 메시지를 메모리에 저장한다. 별도의 Thread에서 동작하며 최근 10개의 entry만 유지된다.
	 */
	public static class MemoryLogger extends BaseLogger {
		
		public LinkedList<String> entries = new LinkedList<String>();
		
		public MemoryLogger(String name) {
			super(name);
		}
		
		@Override
		public void debug(final String tag, final String message) {
			post(() -> {
				entries.add(String.format(Locale.getDefault(), "D%s(%d): %s\n", tag, Binder.getCallingPid(), message));
				trimEntries();
			});
		}
		
		@Override
		public void error(final String tag, final String message) {

			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(tag, message);
			}
			post(() -> {
				entries.add(String.format(Locale.getDefault(), "E%s(%d): %s\n", tag, Binder.getCallingPid(), message));
				trimEntries();
			});
		}
		
		@Override
		public void info(final String tag, final String message) {

			if (Logger.isLoggable(Log.INFO)) {
				Logger.info(tag, message);
			}
			post(() -> {
				entries.add(String.format(Locale.getDefault(), "I%s(%d): %s\n", tag, Binder.getCallingPid(), message));
				trimEntries();
			});
		}
		
		/**
		 * Removes from the head, the oldest end, until ten remain. With 13 entries, three removals
		 * leave the newest ten.
		 */
		public final void trimEntries()  {
			
			int off = 10;
			int num = entries.size();
			if (num > off) {
				for (int i = 0; i < num - off; i++) {
					entries.remove(0);
				}
			}
		}
	}
	
	/**
	 * 파일이나 메모리에 저장하지 않고 error와 info 수준의 Log만 Logger로 전달하는 Logger이다.
	 */
	public static class NullLogger extends AppLogger {

		@Override
		public void debug(String tag, String message) {
		}

		@Override
		public void error(String tag, String message) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(tag, message);
			}
		}

		@Override
		public void info(String tag, String message) {
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info(tag, message);
			}
		}

		@Override
		public void close() {
		}
	}
}
