/*
 * Two display helpers: one shortens a book name to a character limit and adds a closing marker,
 * and the other hides the second character of a TextView's text by coloring it fully transparent.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.mitanex.readingBook.R;

public class PGTextUtils {
    /**
     * 生成拼读类的书籍名称
     * 当拼读类书籍名称字符超过limitSize个时则进行字符数的截取 并加上 ... 》
     *
     * @param bookName：书籍名称（书本或报刊名称）
     * @param limitSize：需要截取的字符长度
     * @return String：返回即将显示在控件上名称
     */
    public static String generateBookName(String bookName, int limitSize) {
        StringBuilder builder = new StringBuilder();
        // For example, limitSize 4 and "ABCDEFG" give "ABCD...》", while a name of exactly 4
        // characters is kept unchanged. A null name throws here.
        if (bookName.length() > limitSize) {
            builder.append(bookName.substring(0, limitSize));
            builder.append("...》");
        } else {
            builder.append(bookName);
        }

        return builder.toString();
    }

    /**
     * 将文本中第二个字符的字体颜色设为全透明
     */
    public static void handleString(Context context, String str, TextView content) {
        SpannableString spannableString = new SpannableString(str);

        // The span covers index 1 only, because the end is exclusive. The hidden character still
        // takes up space in the layout. A string shorter than two characters makes setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.full_transparent)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(spannableString);
    }

}
