package com.tcs.efiling.form.main;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import stubs.EfilingService;

/**
 * What the tests of both programs need around JavaFX: the toolkit started once, code run on the
 * application thread, waiting there for a condition, the newest dialog with a title, and the
 * e-filing stand-in on the address the shipped settings name.
 */
public final class JavaFxTestSupport {

	private JavaFxTestSupport() {
	}

	/** Starts the JavaFX toolkit, or finds it started by another test class; it stays up with no window open. */
	public static void startToolkit() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test class started the toolkit
		}
		Platform.setImplicitExit(false);
	}

	/** Runs the call on the JavaFX application thread (at once when already on it) and returns its result. */
	public static <T> T fx(Callable<T> call) throws Exception {
		if (Platform.isFxApplicationThread()) {
			return call.call();
		}
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Checks the condition on the application thread until it holds; fails after 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!fx(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(100);
		}
	}

	/** The newest showing dialog of this type with this title, once one shows. */
	public static <D extends Stage> D dialog(Class<D> type, String title) throws Exception {
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && title.equals(((Stage) w).getTitle())) {
					found[0] = w;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Starts the e-filing stand-in on the address the shipped settings name, serving the files under stubs. */
	public static EfilingService startService() throws Exception {
		return EfilingService.start(18080, new File("stubs"));
	}
}
