package com.ts.utility;

/**
 * Collects the text of the XML element being parsed, as TiddaService.ParseDataSet does.
 */
public class ParseDataSet
{
	private String sllExtractedString = null;

	public String getsllExtractedString() { return sllExtractedString; }

	public void setsllExtractedString(String value)
	{
		// Appends, so call resetsllExtractedString at each element's start to drop earlier text.
		sllExtractedString = sllExtractedString + value;
	}

	public void resetsllExtractedString()
	{
		sllExtractedString = "";
	}
}
