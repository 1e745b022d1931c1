package com.daldavel.module.manager;

/**
 * The modules' side of user engagement: whether the game is ready for engagement, the error
 * messages and source names the engagement results use, and the hand-over of an engagement
 * scheme (interwork:...) met in a module's page to the engagement processor the game registered.
 */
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

	/** Takes an engagement scheme with the name of the module it came from. */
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

	/** Hands the scheme on; false when no processor is registered or the scheme is empty. */
	public static boolean processHiveEngagement(String from, String scheme) {
		if (processor == null || scheme == null || scheme.length() == 0)
			return false;
		processor.processScheme(from, scheme);
		return true;
	}
}
