package com.ts.social;

import org.xml.sax.Attributes;

/**
 * Fed with each element of a recovered XML backup as it is parsed.
 */
public interface ScoreRecoverListner {
	/**
	 * parseDataSet gathers the text of the element being parsed.
	 */
	void xmlStartElement(TiddaService1.ParseDataSet parseDataSet, String uri, String localName, String qName,
			Attributes attributes);

	void xmlEndElement(TiddaService1.ParseDataSet parseDataSet, String uri, String localName, String qName);
}
