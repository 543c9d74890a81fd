/*
 * Checks that c.a, given an activity, leads to a salt being kept in the LINE SDK's encryption-salt
 * preferences. The test resets c's static field b, calls c.a, then polls until that preferences
 * file holds any entry.
 */
package com.linecorp.linesdk.a;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaltSetUpTest {

    @Test
    public void setUpKeepsASaltInLinesPreferences() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only an entry's presence is checked, not its value.
        SharedPreferences salt = activity.getApplicationContext()
                .getSharedPreferences("com.linecorp.linesdk.sharedpreference.encryptionsalt", Context.MODE_PRIVATE);
        Field started = c.class.getDeclaredField("b");
        started.setAccessible(true);
        started.set(null, false);
        c.a(activity);
        // The salt may be written after c.a returns, so the file is polled every 10 ms for up to
        // 1000 tries, about 10 seconds.
        for (int i = 0; salt.getAll().isEmpty(); i++) {
            if (i == 1000) {
                fail("no salt after 10 s");
            }
            Thread.sleep(10);
        }
    }
}
