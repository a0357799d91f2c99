/*
 * Checks that the goods description, given to ExpiredDialog in its escaped form, shows as plain
 * text with one text-appearance span for each styled span element. A span's colour becomes the
 * span's text colour, and its pixel size becomes a size in dp converted by ScreenUtil.dip2px. A
 * span without a colour takes the red colour resource.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The goods description in the expired dialog: the server's HTML with span styles (CustomTagHandler). */
@RunWith(RobolectricTestRunner.class)
public class ExpiredDialogTest {
    @Test
    public void theDescriptionsSpanStylesBecomeColourAndSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpiredDialog dialog = new ExpiredDialog(activity);
        // as the description arrives: quotes escaped, with \n and \t escapes
        dialog.setContent("<p>续费\\n<span style=\\\"color:#00ff00;font-size:20px\\\">99元</span>\\t"
                + "<span style=\\\"font-size:12px\\\">一年</span></p>");
        dialog.show();

        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        // The escaped line break and tab leave no characters between the words, while trim ignores
        // only the whitespace at the two ends.
        assertEquals("续费99元一年", content.toString().trim());
        TextAppearanceSpan[] spans = content.getSpans(0, content.length(), TextAppearanceSpan.class);
        assertEquals(2, spans.length);
        // The test takes spans[0] to be the first styled element, the 99元 one, and spans[1] the
        // second.
        assertEquals("99元", content.subSequence(content.getSpanStart(spans[0]), content.getSpanEnd(spans[0])).toString());
        assertEquals(Color.GREEN, spans[0].getTextColor().getDefaultColor());
        assertEquals(ScreenUtil.dip2px(activity, 20), spans[0].getTextSize());
        // without a colour: the dialog's red
        assertEquals(activity.getColor(R.color.red), spans[1].getTextColor().getDefaultColor());
        assertEquals(ScreenUtil.dip2px(activity, 12), spans[1].getTextSize());
    }
}
