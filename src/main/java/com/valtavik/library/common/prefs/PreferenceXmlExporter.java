package com.valtavik.library.common.prefs;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Utility class that exports preference data as XML.
 */
public final class PreferenceXmlExporter {
	/**
	 * Exports the preference data of a {@linkplain SharedPreferences} as a XML
	 * CharSequence. Keys matching any suffix in the given list will be ignored
	 * 
	 * @param preferences
	 *           The preference data
	 * @param keysToSkip
	 *           An array of Strings containing suffixes of keys that should be
	 *           ignored in the output
	 * @return The XML representation of the preferences as a CharSequence, or
	 *         null if it cannot be created
	 */
	public static CharSequence exportPreferences(SharedPreferences preferences, String[] keysToSkip) {
		// Any failure while writing is logged and gives null instead of throwing.
		try {
			XmlSerializer xmlWriter = Xml.newSerializer();
			StringWriter buf = new StringWriter();
			xmlWriter.setOutput(buf);

			xmlWriter.startDocument("UTF-8", true);
			xmlWriter.startTag("", "map");

			Map<String, ?> values = preferences.getAll();
			for (Map.Entry<String, ?> entry : values.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();

				// Suffix match, e.g. suffix "Temp" skips the key "scoreTemp". keysToSkip must not
				// be null.
				if (matchesSuffix(key, keysToSkip)) {
					continue;
				}

				if (value != null) {
					// The element name comes from the value's class: Boolean gives "boolean", Long
					// "long", Float "float", String "string". Other types, such as string sets,
					// give their own class name, e.g. "hashset".
					String valueType = value.getClass().getSimpleName().toLowerCase();
					// Renamed so the element is "int", not "integer".
					if ("integer".equals(valueType)) {
						valueType = "int";
					}
					xmlWriter.startTag("", valueType);
					xmlWriter.attribute("", "name", key);

					if (!"string".equals(valueType)) {
						xmlWriter.attribute("", "value", String.valueOf(value));
					} else {
						// Strings go in the element text, other types in a "value" attribute.
						xmlWriter.text(String.valueOf(value));
					}
					xmlWriter.endTag("", valueType);
				}
			}

			xmlWriter.endTag("", "map");
			xmlWriter.endDocument();
			return buf.getBuffer();
		} catch (Exception e) {
			Log.e("OptionExport", "Cannot create pref xml file : ", e);
			return null;
		}
	}

	private static boolean matchesSuffix(String key, String[] suffixes) {
		for (String suff : suffixes) {
			if (key != null && key.endsWith(suff)) {
				return true;
			}
		}
		return false;
	}
}
