/*
 * Robolectric tests for Utility and DeviceInfo. They cover reading string constants from
 * PreferenceKeys by reflection, resource lookup, key hashing, URL opening and device ID filtering.
 * Package and Android ID data come from Robolectric shadows and the secure settings store.
 */
package com.pridalio.android.gamebase.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.provider.Settings
import com.pridalio.android.gamebase.config.PreferenceKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The helpers take a class name as a string and look up its fields by reflection.
     */
    private val keys = PreferenceKeys::class.java.name

    @Test
    fun stringFieldsAreReadByReflection() {
        assertEquals("device_key", Utility.getStringField(keys, "DEVICE_KEY"))
        // An unknown field name and an unknown class name both give null rather than an exception.
        assertNull(Utility.getStringField(keys, "NO_SUCH_KEY"))
        assertNull(Utility.getStringField("com.pridalio.NoSuchClass", "DEVICE_KEY"))
        val values = Utility.getStringValues(keys, true)
        assertEquals(19, values.size)
        assertTrue(values.contains("gamebase.imagenotice.disable.id.list"))
        // containsStringValue matches a field's value, not its name, so the constant's name on the
        // next line is not found.
        assertTrue(Utility.containsStringValue(keys, "authExtraParams"))
        assertFalse(Utility.containsStringValue(keys, "AUTH_EXTRA_PARAMS"))
    }

    @Test
    fun missingResourceIsInvalid() {
        val id = Utility.getResourceId(context, "no_such_resource", "string")
        // A resource name that does not exist resolves to INVALID_ID, and isValidResourceId
        // rejects that ID.
        assertEquals(Utility.INVALID_ID, id)
        assertFalse(Utility.isValidResourceId(id))
    }

    @Test
    fun keyHashIsTheBase64ShaOfTheSignature() {
        val signature = Signature(byteArrayOf(1, 2, 3, 4))
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.signatures = arrayOf(signature)
        // Robolectric's package manager shadow replaces the app's package record, so getKeyHash
        // sees only this one signature.
        shadowOf(context.packageManager).installPackage(packageInfo)
        // The expected value is computed independently as Base64 of the SHA digest of the
        // signature bytes; trim makes the comparison ignore surrounding whitespace in the result.
        val expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()))
        assertEquals(expected, Utility.getKeyHash(context)!!.trim())
    }

    @Test
    fun openUrlStartsAViewIntent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utility.openUrl(activity, "http://127.0.0.1/page")
        // Robolectric records the started intent instead of opening anything, so the test can
        // check its action and data.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://127.0.0.1/page", started.dataString)
    }

    @Test
    fun deviceIdRejectsTheFilteredAndroidIds() {
        // Each of these two Android IDs makes getDeviceId return null, while any other ID is
        // returned unchanged.
        for (filtered in listOf("0000000000000000", "979b70e444b86aa5")) {
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, filtered)
            assertNull(DeviceInfo.getDeviceId(context))
        }
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b")
        assertEquals("1a2b3c4d5e6f7a8b", DeviceInfo.getDeviceId(context))
    }
}
