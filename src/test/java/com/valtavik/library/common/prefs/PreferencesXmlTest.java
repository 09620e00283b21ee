package com.valtavik.library.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtavik.library.common.ActionUtils;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Preferences exported to XML and imported back with the parser the options' import uses. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesXmlTest {

	@Test
	public void exportedPreferencesAreRestoredByType() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putBoolean("fullscreen", false).putInt("nbPlayers", 5).putLong("installValue", 1234567890123L)
				.putFloat("speed", 1.5f).putString("playerName0", "Zoé <a & b>").putString("lastPlayerId", "skip me").commit();

		String xml = PreferenceXmlExporter.exportPreferences(prefs, new String[] { "PlayerId" }).toString();
		prefs.edit().clear().commit();

		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new PreferenceFileXMLHandler(activity, prefs));
		reader.parse(new InputSource(new StringReader(xml)));

		assertFalse(prefs.getBoolean("fullscreen", true));
		assertEquals(5, prefs.getInt("nbPlayers", 0));
		assertEquals(1234567890123L, prefs.getLong("installValue", 0));
		assertEquals(1.5f, prefs.getFloat("speed", 0), 0);
		assertEquals("Zoé <a & b>", prefs.getString("playerName0", null));
		assertFalse(prefs.contains("lastPlayerId"));
		assertTrue(prefs.contains("version"));
		assertEquals(ActionUtils.getVersionName(activity), prefs.getString("version", null));
	}
}
