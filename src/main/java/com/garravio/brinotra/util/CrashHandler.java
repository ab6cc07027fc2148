/*
 * Records each uncaught exception as a text file in the app's private storage, then passes it to
 * the default handler that was set before, so the usual crash handling still runs. The handler is
 * installed only as a side effect of the first getInstance call, so crashes before that call are
 * not recorded. sendPreviousReportsToServer empties the folder, so each kept report is logged
 * once.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.util.Log;

import com.garravio.brinotra.BrinotraApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps a report of each crash: once created it writes the stack trace of an uncaught exception
 * to files/crash/ and hands the exception on to the handler that was there before. The app's
 * addresses name no server for crash reports, so sendPreviousReportsToServer hands the kept
 * reports to the device log and removes them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily under the class lock, so at most one exists and the default handler is
	 * replaced only once here.
	 */
	private static CrashHandler instance;

	private final Thread.UncaughtExceptionHandler previous;
	private final File dir;

	private CrashHandler(Context context) {
		dir = new File(context.getFilesDir(), "crash");
		// Read before this handler is installed, so the chain leads to the earlier handler and not
		// back to this one.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler(BrinotraApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		dir.mkdirs();
		// One file per crash, named by milliseconds since the epoch, so the names sort by time.
		try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"))) {
			out.write(trace.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e("CrashHandler", "report not kept", e);
		}
		// With no earlier handler, writing the report is the only thing done with the exception.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	public void sendPreviousReportsToServer() {
		File[] reports = dir.listFiles();
		if (reports == null) {
			return;
		}
		for (File report : reports) {
			try {
				Log.e("CrashHandler", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				Log.e("CrashHandler", "report not read", e);
			}
			// Deleted even when reading failed, so an unreadable report is not tried again.
			report.delete();
		}
	}
}
