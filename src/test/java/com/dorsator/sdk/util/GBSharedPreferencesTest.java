/*
 * Saves one user through GBSharedPreferences and reads it back with all seven fields intact. It
 * then checks every value in every shared-preferences file: each must decode from Base64 and must
 * not show the uid, name, password or token in plain text.
 */
package com.dorsator.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.dorsator.sdk.model.GBSDKUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GBSharedPreferencesTest {
    @Test
    public void storedUserRoundTripsEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh store gives null, not an empty user.
        assertNull(GBSharedPreferences.getUser(context));
        GBSDKUserModel user = new GBSDKUserModel();
        user.uid = "100001";
        user.userName = "tester";
        user.psd = "secret123";
        user.token = "tok42";
        user.cookie = "100001|tester|1|tok42";
        user.logintype = "GameBegin";
        user.isBindEmail = true;
        GBSharedPreferences.saveUser(context, user);

        GBSDKUserModel back = GBSharedPreferences.getUser(context);
        // One joined string compares all seven fields at once, so a failure shows every field.
        assertEquals("100001 tester secret123 tok42 100001|tester|1|tok42 GameBegin true", back.uid + " " + back.userName
                + " " + back.psd + " " + back.token + " " + back.cookie + " " + back.logintype + " " + back.isBindEmail);
        // list() gives null when no prefs folder exists, so saveUser must have written at least
        // one file.
        for (String file : new File(context.getDataDir(), "shared_prefs").list()) {
            for (Object value : context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).getAll().values()) {
                // Base64.decode throws on a value that is not Base64, so every stored value must
                // be encoded; ISO_8859_1 maps each byte to one char, so any plain-text bytes would
                // show up.
                String stored = new String(Base64.decode(value.toString(), Base64.DEFAULT), StandardCharsets.ISO_8859_1);
                for (String plain : new String[] {"100001", "tester", "secret123", "tok42"}) {
                    assertFalse(plain, stored.contains(plain));
                }
            }
        }
    }
}
