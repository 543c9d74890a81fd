/*
 * Runs the consent screen from GBSDK.privacyPolicy on a bare activity and records each answer its
 * listener receives.
 */
package com.dorsator.sdk.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrivacyViewTest extends SdkTestBase {
    /** The consent screen; its links, cancel (nothing kept) and accept (kept, answered at once next time). */
    @Test
    public void consentIsAskedUntilAccepted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        GBSDKListener listener = new GBSDKListener() {
            @Override
            public void message(boolean flag) {
                answers.add(flag);
            }
        };
        // With true the links go to the main host; the call with false below sends the terms link
        // to the other host and hides the logo.
        GBSDK.privacyPolicy(activity, true, null, listener);
        assertEquals(activity.getString(R.string.gb_privacy_content),
                ((TextView) activity.findViewById(R.id.gb_gamebegin_privacy_text)).getText().toString());
        // Each link starts an ACTION_VIEW intent for its page rather than opening it in the
        // screen.
        activity.findViewById(R.id.gb_gamebegin_privacy_policy).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.sdkvendor.example/about-sdkGamePrivacy-lang-en.html", link.getDataString());
        activity.findViewById(R.id.gb_gamebegin_terms_service).performClick();
        assertEquals("http://www.sdkvendor.example/about-sdkGameService-lang-en.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Cancel answers false and removes the screen.
        activity.findViewById(R.id.gb_gamebegin_privacy_no).performClick();
        assertNull(activity.findViewById(R.id.gb_gamebegin_privacy_no));

        GBSDK.privacyPolicy(activity, false, null, listener);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gb_gamebegin_privacy_logo).getVisibility());
        activity.findViewById(R.id.gb_gamebegin_terms_service).performClick();
        assertEquals("http://alt.sdkmirror.example/about-sdkGameService-lang-en.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Accept answers true and removes the screen.
        activity.findViewById(R.id.gb_gamebegin_privacy_ok).performClick();
        assertNull(activity.findViewById(R.id.gb_gamebegin_privacy_ok));

        // After acceptance the next call adds no screen and answers true at once, so the listener
        // heard false, true, true in that order.
        GBSDK.privacyPolicy(activity, true, null, listener);
        assertNull(activity.findViewById(R.id.gb_gamebegin_privacy_ok));
        assertEquals(Arrays.asList(false, true, true), answers);
    }
}
