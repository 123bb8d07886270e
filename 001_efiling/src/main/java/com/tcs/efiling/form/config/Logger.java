package com.tcs.efiling.form.config;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * The Class Logger.
 */
public class Logger {

	/** The utilogger. */
	static java.util.logging.Logger utilogger;
	static Logger logger = new Logger();
	static FileHandler fh;

	/**
	 * Gets the logger.
	 *
	 * @param className
	 *            the class name
	 * @return the logger
	 */
	@SuppressWarnings("rawtypes")
	public static Logger getLogger(Class className) {
		
			
			try {
				if (utilogger == null) {
					System.setProperty("java.util.logging.config.file", "logging.properties");
					utilogger = java.util.logging.Logger.getLogger("FORM_UTILITY_LOGGING");
					if (fh == null) {
						fh = new FileHandler("FORM_UTILITY.log", true);
						fh.setFormatter(new SimpleFormatter());
						utilogger.addHandler(fh);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return logger;
	}

	/**
	 * Debug.
	 *
	 * @param msg
	 *            the msg
	 */
	public void debug(String msg) {
		getLogger(null);
		utilogger.fine(msg);
	}

	/**
	 * Info.
	 *
	 * @param msg
	 *            the msg
	 */
	public void info(String msg) {
		getLogger(null);
		utilogger.info(msg);
	}

	/**
	 * Warn.
	 *
	 * @param msg
	 *            the msg
	 */
	public void warn(String msg) {
		getLogger(null);
		utilogger.warning(msg);
	}

	/**
	 * Error.
	 *
	 * @param msg
	 *            the msg
	 */
	public void error(String msg) {
		getLogger(null);
		utilogger.severe(msg);
	}

	/**
	 * Error.
	 *
	 * @param msg
	 *            the msg
	 * @param throwable
	 *            the throwable
	 */
	public void error(String msg, Throwable throwable) {
		getLogger(null);
		utilogger.log(Level.SEVERE, msg, throwable);
	}

}
