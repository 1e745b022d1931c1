// Stand-in for the Hub's Sina Weibo plugin: a local user of Sina Weibo (see PeppermintSocialPluginLocal).
package com.daldavel.peppermint.socialextension;

public class PeppermintSocialPluginSINAWEIBO extends PeppermintSocialPluginLocal {
	public static PeppermintSocialPlugin plugin() {
		return new PeppermintSocialPluginSINAWEIBO();
	}

	private PeppermintSocialPluginSINAWEIBO() {
		super("sinaweibo");
	}
}
