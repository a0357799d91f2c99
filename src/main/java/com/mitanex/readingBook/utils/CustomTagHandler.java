/*
 * Html.TagHandler that turns custom font tags into TextAppearanceSpans. On an opening tag it
 * pushes the current text length and the raw style attribute. On the closing tag it pops both,
 * parses color and font-size, and spans the text written in between. The two stacks move together,
 * so each nested tag pairs with its own style. The style attribute is read by reflection from the
 * HTML parser's internals.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 处理 &lt;androidfont style=color:#xxxxxx;font-size:NNpx&gt; 标签（由服务端文案的 span 改名而来），
 * 按其 style 设置文字颜色和字号；未指定颜色时使用默认颜色。
 */
public class CustomTagHandler implements Html.TagHandler {

    private static final String TAG_FONT = "androidfont";

    private final Context mContext;
    private final ColorStateList mDefaultColor;
    private final Deque<Integer> mStarts = new ArrayDeque<>();
    private final Deque<String> mStyles = new ArrayDeque<>();

    public CustomTagHandler(Context context, ColorStateList defaultColor) {
        mContext = context;
        mDefaultColor = defaultColor;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_FONT.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // The span will start at the point where the text ends when the tag opens.
            mStarts.push(output.length());
            mStyles.push(getAttribute(xmlReader, "style"));
            return;
        }
        // A closing tag with no matching opening tag makes pop throw NoSuchElementException.
        int start = mStarts.pop();
        ColorStateList color = mDefaultColor;
        // A size of -1 tells TextAppearanceSpan to leave the text size unchanged.
        int size = -1;
        for (String item : mStyles.pop().split(";")) {
            // Splitting on every colon means a value that contains a colon is dropped as
            // malformed. Empty items between semicolons are skipped the same way.
            String[] pair = item.split(":");
            if (pair.length != 2) {
                continue;
            }
            String name = pair[0].trim();
            String value = pair[1].trim();
            try {
                if ("color".equalsIgnoreCase(name)) {
                    // Color.parseColor throws IllegalArgumentException for an unknown name or bad
                    // hex. The catch below then keeps the earlier color.
                    color = ColorStateList.valueOf(Color.parseColor(value));
                } else if ("font-size".equalsIgnoreCase(name)) {
                    // Every character that is not a digit or a dot is stripped, and the number is
                    // treated as dp, e.g. 16px becomes 16 before dip2px converts it to pixels. An
                    // empty remainder makes parseFloat throw NumberFormatException, a subclass of
                    // IllegalArgumentException, so the size stays -1.
                    size = ScreenUtil.dip2px(mContext, Float.parseFloat(value.replaceAll("[^0-9.]", "")));
                }
            } catch (IllegalArgumentException e) {
                // 无法解析的值忽略
            }
        }
        // A null family with NORMAL style leaves the typeface untouched. A tag that closes with no
        // text in between produces a zero-length span.
        output.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, size, color, null),
                start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Html 的 XMLReader（TagSoup Parser）不直接提供标签属性，从其当前元素中读取
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        try {
            // Depends on private field names inside the parser. If they are absent, the catch
            // returns an empty style.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            String value = ((Attributes) attsField.get(element)).getValue(name);
            // A missing attribute becomes an empty string, so the style loop finds no pairs and
            // only the default color is applied.
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
