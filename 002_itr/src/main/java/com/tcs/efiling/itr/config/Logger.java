/*
 * Wraps java.util.logging so every message goes to one shared logger named "ITR_UTILITY_LOGGING",
 * which appends to ITR_UTILITY.log in the working directory. getLogger ignores its Class argument
 * and returns one shared instance. Each log method calls getLogger(null) first, so the handler is
 * set up lazily on first use.
 */
package com.tcs.efiling.itr.config;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

public class Logger {
	static java.util.logging.Logger utilogger;
	static Logger logger;
    static FileHandler fh;
    
    static{
    	logger=new Logger();
    }
	public static Logger getLogger(Class className) {
		
		try {
			if(utilogger==null){
				// Takes effect only if the LogManager has not yet been initialised in this JVM.
				System.setProperty("java.util.logging.config.file", "logging.properties");
				utilogger=java.util.logging.Logger.getLogger("ITR_UTILITY_LOGGING");
				if(fh==null){
					// true appends to an existing log instead of truncating it; if opening fails,
					// utilogger is already set, so later calls don't retry.
					fh=new FileHandler("ITR_UTILITY.log", true);
					fh.setFormatter(new SimpleFormatter());
					utilogger.addHandler(fh);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logger;
	}
	public void debug(String msg) {
		getLogger(null);
		// Logs at FINE, which the default INFO level filters out unless the logging configuration
		// lowers it.
		utilogger.fine(msg);
	}
	public void info(String msg){
		getLogger(null);
		utilogger.info(msg);
	}
	public void warn(String msg){
		getLogger(null);
		utilogger.warning(msg);
	}
	public void error(String msg){
		getLogger(null);
		utilogger.severe(msg);
	}
	public void error(String msg, Throwable throwable){
		getLogger(null);
		utilogger.log(Level.SEVERE,msg,throwable);
	}
	
}
