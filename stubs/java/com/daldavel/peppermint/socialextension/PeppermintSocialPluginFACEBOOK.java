// Stand-in for the Hub's Facebook plugin: a local user of Facebook (see PeppermintSocialPluginLocal).
package com.daldavel.peppermint.socialextension;

public class PeppermintSocialPluginFACEBOOK extends PeppermintSocialPluginLocal {
	public static PeppermintSocialPlugin plugin() {
		return new PeppermintSocialPluginFACEBOOK();
	}

	private PeppermintSocialPluginFACEBOOK() {
		super("facebook");
	}
}
