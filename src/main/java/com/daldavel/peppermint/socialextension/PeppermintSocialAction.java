package com.daldavel.peppermint.socialextension;

import java.util.Locale;

public class PeppermintSocialAction {
	private static final String ACTION_PREFIX = "social/";
	private static final String TYPE_PREFIX = "PEPPERMINT_SOCIAL_ACTION_";

	// PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN <-> "social/request_user_token"
	public static String nameFromType(PeppermintSocialActionType type) {
		return ACTION_PREFIX + type.name().substring(TYPE_PREFIX.length()).toLowerCase(Locale.US);
	}

	public static PeppermintSocialActionType typeFromName(String name) {
		for (PeppermintSocialActionType type : PeppermintSocialActionType.values()) {
			if (nameFromType(type).equals(name)) {
				return type;
			}
		}
		return null;
	}
}
