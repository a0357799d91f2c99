/*
 * Runs the same check for three screens that extend AboutActivity. Each must load its BuildConfig
 * URL into the WebView. With two history entries, the first back tap must stay on the screen and
 * the second must finish it.
 */
package com.mitanex.readingBook.activity;

import android.webkit.WebView;

import com.mitanex.readingBook.BuildConfig;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void aboutHelpAndHistoryLoadTheirPagesAndBackLeaves() {
        TestHost.setUp();
        // Each row pairs a screen with the URL it should load. The unchecked cast below relies on
        // every class here extending AboutActivity.
        Object[][] pages = {{AboutActivity.class, BuildConfig.ABOUT_URL},
                {HelpCenterActivity.class, BuildConfig.HELPCENTER_URL}, {HistoryActivity.class, BuildConfig.HISTORY_URL}};
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            AboutActivity activity = Robolectric.buildActivity((Class<? extends AboutActivity>) page[0]).setup().get();
            ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_about));
            // The message names the screen, so a failure shows which of the three loaded the wrong
            // URL.
            assertEquals(page[0].toString(), page[1], web.getLastLoadedUrl());

            // Pushing two entries gives the WebView one step it can go back.
            web.pushEntryToHistory((String) page[1]);
            web.pushEntryToHistory(page[1] + "&next");
            activity.findViewById(R.id.iv_back).performClick();
            assertFalse("back first goes back in the page", activity.isFinishing());
            activity.findViewById(R.id.iv_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
