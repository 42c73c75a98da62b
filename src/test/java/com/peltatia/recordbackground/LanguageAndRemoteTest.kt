/*
 * Checks two things HomeActivity does on start through the startHome, returningUser and app
 * helpers. It applies the language index stored under "LANGUAGE_KEY" to both the activity's
 * configuration and Locale.getDefault(). It also stores a non-negative "maxRandom" from the JSON
 * database file in PREF_MAX_RANDOM. The tests change the JVM default locale and a system property,
 * both of which are global, so @After puts them back.
 */
package com.peltatia.recordbackground

import com.google.firebase.database.FirebaseDatabase
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.home.app
import com.peltatia.recordbackground.home.returningUser
import com.peltatia.recordbackground.home.startHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageAndRemoteTest {
    /**
     * Read when the test instance is built, before any test changes the default, so restore() can
     * put back the original.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(locale)
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY)
    }

    private fun homeLanguage() = startHome().resources.configuration.locales[0].language

    @Test
    fun chosenOrSystemLanguageAppliedOnStart() {
        ShadowSettings.setCanDrawOverlays(true)
        returningUser()
        // Stored index 2 gives French, as the two asserts below show.
        Pref.putInt(app, "LANGUAGE_KEY", 2)
        assertEquals("fr", homeLanguage())
        assertEquals("fr", Locale.getDefault().language)

        // no choice yet: a listed system language is used and its index saved
        Pref.putInt(app, "LANGUAGE_KEY", -1)
        // With -1 stored, the Japanese system default is found among the listed languages and its
        // index, 5, is written back.
        Locale.setDefault(Locale.JAPANESE)
        assertEquals("ja", homeLanguage())
        assertEquals(5, Pref.getInt(app, "LANGUAGE_KEY", -1))

        // an unlisted system language stays, nothing saved
        Pref.putInt(app, "LANGUAGE_KEY", 99)
        // The stored 99 is not used as a language: the system "sv" is applied and the 99 is left
        // as it was.
        Locale.setDefault(Locale("sv"))
        assertEquals("sv", homeLanguage())
        assertEquals(99, Pref.getInt(app, "LANGUAGE_KEY", -1))
    }

    private fun startWithDatabase(json: String) {
        // Each call writes a fresh temp file and repoints the property before startHome, so every
        // start reads only its own JSON.
        val file = File.createTempFile("firebase", ".json").apply { writeText(json); deleteOnExit() }
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.absolutePath)
        startHome()
    }

    @Test
    fun remoteMaxRandomStored() {
        ShadowSettings.setCanDrawOverlays(true)
        startWithDatabase("""{"release": {}}""")
        // Checked on the raw "<package>Pref" preferences, because Pref.getInt with a default
        // cannot tell an absent key from a stored value.
        assertFalse(app.getSharedPreferences(app.packageName + "Pref", 0).contains("PREF_MAX_RANDOM"))
        startWithDatabase("""{"release": {"maxRandom": 7}}""")
        assertEquals(7, Pref.getInt(app, "PREF_MAX_RANDOM", 0))
        // The -2 is not stored, so the earlier 7 remains.
        startWithDatabase("""{"release": {"maxRandom": -2}}""")
        assertEquals(7, Pref.getInt(app, "PREF_MAX_RANDOM", 0))
    }
}
