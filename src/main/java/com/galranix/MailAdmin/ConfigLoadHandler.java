/*
 * SAX handler that turns pairs of param_name and param_value elements into a name-to-value map in
 * pHsMapParam, which is created anew at each document start. Text is gathered across characters
 * calls and reset at every start tag. Each param_value is stored under the most recent param_name,
 * and a repeated name overwrites the earlier value.
 */
package com.galranix.MailAdmin;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigLoadHandler extends DefaultHandler {

	HashMap<String, String> pHsMapParam;
	private String pvSValue = "";
	private String pvSName = "";

	@Override
	public void startDocument() {
		pHsMapParam = new HashMap<String, String>();
	}

	@Override
	public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes)
			throws SAXException {

		pvSValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if(qName.equals("param_name")) {
			pvSName = pvSValue;
		} else if(qName.equals("param_value")) {
			pHsMapParam.put(pvSName, pvSValue);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		pvSValue += new String(ch, start, length);
	}
}
