package com.daldavel.module.manager;

public class ModuleEngagement {
	public enum ERROR_MESSAGE {
		INVALID_JSON_FORMAT, INVALID_ARGUMENT, FAILED_OPERATION
	}

	public enum MODULE_NAME {
		MERCURY("mercury");

		private final String value;

		MODULE_NAME(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public interface EngagementProcessor {
		void processScheme(String from, String scheme);
	}

	private static boolean isLoggedIn = false;
	private static EngagementProcessor processor;

	public static boolean getIsLoggedIn() {
		return isLoggedIn;
	}

	public static void setIsLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
	}

	public static void setEngagementProcessor(EngagementProcessor engagementProcessor) {
		processor = engagementProcessor;
	}

	public static boolean processHiveEngagement(String from, String scheme) {
		if (processor == null || scheme == null || scheme.length() == 0)
			return false;
		processor.processScheme(from, scheme);
		return true;
	}
}
