// Stand-in for Singular's attribution SDK (not served by any registry here): the settings
// that Singular.init takes, with only the members the code calls.
package com.singular.sdk;

public class SingularConfig
{
	final String apiKey, secret;
	boolean logging;
	int logLevel;

	public SingularConfig(String apiKey, String secret)
	{
		this.apiKey = apiKey;
		this.secret = secret;
	}

	public SingularConfig withLoggingEnabled()
	{
		logging = true;
		return this;
	}

	public SingularConfig withLogLevel(int level)
	{
		logLevel = level;
		return this;
	}
}
