package com.daldavel.module.util;

import java.util.HashMap;
import java.util.Map;

public class LoggerGroup {
	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger createLogger(String tag) {
		Logger logger = loggers.get(tag);
		if (logger == null) {
			logger = new Logger(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}
}
