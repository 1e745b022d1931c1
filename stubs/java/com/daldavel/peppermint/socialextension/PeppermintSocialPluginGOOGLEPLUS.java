// Stand-in for the Hub's Google+ plugin: a local user of Google+ (see PeppermintSocialPluginLocal).
package com.daldavel.peppermint.socialextension;

public class PeppermintSocialPluginGOOGLEPLUS extends PeppermintSocialPluginLocal {
	public static PeppermintSocialPlugin plugin() {
		return new PeppermintSocialPluginGOOGLEPLUS();
	}

	private PeppermintSocialPluginGOOGLEPLUS() {
		super("googleplus");
	}
}
