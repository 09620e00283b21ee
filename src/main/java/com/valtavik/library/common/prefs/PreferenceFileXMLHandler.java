/*
 * SAX handler that writes preference entries parsed from XML into the given SharedPreferences.
 * startDocument opens one editor, and each typed element takes its key from the name attribute and
 * its value from the value attribute, or from its text for strings. endElement converts and stores
 * the pending pair, and endDocument adds the version name, applies the edits and drops its
 * references.
 */
package com.valtavik.library.common.prefs;

import android.app.Activity;
import android.content.SharedPreferences;

import com.valtavik.library.common.ActionUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PreferenceFileXMLHandler extends DefaultHandler {
	
	private String currentValue, currentKey;
	private SharedPreferences.Editor prefEditor;
	private SharedPreferences defaultPreferences;
	private Activity activity;
	
	/**
	 * Non-null only between the start and end of a string element, so characters() collects text
	 * only there.
	 */
	StringBuilder buff = null;
	
	public PreferenceFileXMLHandler(Activity activity, SharedPreferences defaultPreferences) {
		super();
		
		this.defaultPreferences = defaultPreferences;
		this.activity = activity;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		prefEditor = defaultPreferences.edit();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A parser that is not namespace aware leaves localName empty: the tag is then in qName.
		if (localName == null || localName.length() == 0) localName = qName;
		// Only these five tag names, matched ignoring case, start an entry; the enclosing map and
		// any other element are ignored.
		if("boolean".equalsIgnoreCase(localName) || "int".equalsIgnoreCase(localName)
				|| "long".equalsIgnoreCase(localName) || "float".equalsIgnoreCase(localName)
				|| "string".equalsIgnoreCase(localName)) {
			currentKey = attributes.getValue("name");

			if("string".equalsIgnoreCase(localName)) {
				buff = new StringBuilder();
			} else {
				currentValue = attributes.getValue("value");
			}
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName == null || localName.length() == 0) localName = qName;
		
		if("string".equalsIgnoreCase(localName)) {
			currentValue = buff.toString();
			buff = null;
		}

		// An element missing its name or value stores nothing; its leftover key or value is
		// overwritten when the next typed element starts.
		if(currentValue != null && currentKey != null) {
			if("boolean".equalsIgnoreCase(localName)) {
				putBooleanValue(currentKey, currentValue);
			} else if("int".equalsIgnoreCase(localName)) {
				putIntValue(currentKey, currentValue);
			} else if("long".equalsIgnoreCase(localName)) {
				putLongValue(currentKey, currentValue);
			} else if("float".equalsIgnoreCase(localName)) {
				putFloatValue(currentKey, currentValue);
			} else if("string".equalsIgnoreCase(localName)) { 
				putStringValue(currentKey, currentValue);
			}
			
			currentValue = currentKey = null;
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		super.characters(buf, offset, len);
		if(buff != null) {
			// A parser may deliver one text node in several calls, so the text is appended rather
			// than assigned.
			for(int i = offset; i < offset +len; i++) {
				buff.append(buf[i]);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// Written after every parsed entry, so the running app's version name replaces any version
		// value in the file.
		prefEditor.putString("version", ActionUtils.getVersionName(activity));
		
		prefEditor.apply();
		
		// With these cleared, a second parse on the same instance fails in startDocument, so each
		// handler serves one document.
		prefEditor = null;
		defaultPreferences = null;
		activity = null;
	}
	
	public void putStringValue(String key, String value) {
		if(key == null) {
			return;
		}
		prefEditor.putString(key, value);
	}

	public void putBooleanValue(String key, String value) {
		if(key == null) {
			return;
		}
		prefEditor.putBoolean(key, Boolean.parseBoolean(value));
	}

	public void putFloatValue(String key, String value) {
		if(key == null) {
			return;
		}

		// A malformed number, such as 1.5 for an int, is skipped instead of aborting the import.
		try {
			prefEditor.putFloat(key, Float.parseFloat(value));
		} catch(Exception e) {
			// ignore
		}
	}

	public void putIntValue(String key, String value) {
		if(key == null) {
			return;
		}
		
		try {
			prefEditor.putInt(key, Integer.parseInt(value));
		} catch(Exception e) {
			// ignore
		}
	}

	public void putLongValue(String key, String value) {
		if(key == null) {
			return;
		}
		
		try {
			prefEditor.putLong(key, Long.parseLong(value));
		} catch(Exception e) {
			// ignore
		}
	}

}
