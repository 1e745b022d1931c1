// Stand-in for SK planet's IAP SDK, which can't be had here: a reply of the store service, the
// JSON text that ConverterFactory turns into a pdu.Response.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse
{
	private final byte[] content;

	public IapResponse(String content)
	{
		this.content = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength()
	{
		return content.length;
	}

	public String getContentToString()
	{
		return new String(content, StandardCharsets.UTF_8);
	}
}
