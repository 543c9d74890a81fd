/*
 * Checks GBSDK's language switch through the locale of the activity's configuration and the "lang"
 * key of the "data" preferences. The first test covers both setLanguage forms, the language sent
 * with stats, and how a config change and onResume put the chosen language back. The second walks
 * a table of codes, pairing each code with the locale it loads and the code kept for the next
 * start.
 */
package com.dorsator.sdk.util.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.model.GameModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class GBChangeLanguageHelperTest extends SdkTestBase {
    private String stored() {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("lang", null);
    }

    private static Locale locale(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    /** setLanguage (both forms) switches, keeps and sends the language; config change and onResume re-apply it. */
    @Test
    public void languageIsSwitchedKeptAndSent() {
        GBSDK sdk = GBSDK.getInstance();
        sdk.setLanguage("de");
        // Before initSdk the call changes neither the model nor the stored code.
        assertNull(GameModel.getInstance().language);
        assertNull(stored());

        Activity activity = initSdk();
        // The one-argument form applies the language to the activity given to initSdk.
        sdk.setLanguage("zh-cn");
        assertEquals(Locale.SIMPLIFIED_CHINESE, locale(activity));
        assertEquals("zh-cn", stored());
        sdk.track("lang");
        // Stats are sent off the test thread, so the test waits for the server to record one.
        await("stats", () -> !server.stats.isEmpty());
        assertEquals("zh-cn", server.stats.get(0).get("lang"));

        sdk.setLanguage(activity, "de");
        assertEquals(new Locale("de", "DE"), locale(activity));
        assertEquals("de", stored());
        assertEquals("de", GameModel.getInstance().language);

        Resources res = activity.getResources();
        // A system change to Japanese is imitated here, and both configurationChanged and onResume
        // must put German back.
        Configuration other = new Configuration(res.getConfiguration());
        other.setLocale(Locale.JAPAN);
        res.updateConfiguration(other, res.getDisplayMetrics());
        sdk.configurationChanged(other);
        assertEquals(new Locale("de", "DE"), locale(activity));

        res.updateConfiguration(other, res.getDisplayMetrics());
        sdk.onResume(activity);
        assertEquals(new Locale("de", "DE"), locale(activity));
    }

    /** The code table: the locale each code loads and the code kept for the next start. */
    @Test
    public void languageCodeTable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBChangeLanguageHelper.init(activity);
        // Each row holds the code, the locale it loads and the code kept; for example "zh-hk"
        // loads zh_TW, while "vi", "id" and "default" load en but are kept as given.
        String[][] table = {{"en", "en", "en"}, {"zh-cn", "zh_CN", "zh-cn"}, {"zh-hk", "zh_TW", "zh-hk"},
                {"th", "th_TH", "th"}, {"vi", "en", "vi"}, {"id", "en", "id"}, {"de", "de_DE", "de"},
                {"default", "en", "default"}};
        for (String[] row : table) {
            GBChangeLanguageHelper.changeLanguage(row[0]);
            assertEquals(row[0], row[1], locale(activity).toString());
            assertEquals(row[0], row[2], stored());
        }
        // the next start applies the kept default again
        Resources res = activity.getResources();
        Configuration other = new Configuration(res.getConfiguration());
        other.setLocale(Locale.JAPAN);
        res.updateConfiguration(other, res.getDisplayMetrics());
        // init reads the kept "default" and replaces the Japanese locale with en.
        GBChangeLanguageHelper.init(activity);
        assertEquals("en", locale(activity).toString());
    }
}
