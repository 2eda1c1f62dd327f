/*
 * Styles a word inside a SpannableString. addClickSpan makes it clickable and then colors and
 * underlines it through addColorSpan, which colors the word and underlines it only when asked.
 */
package app.device.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import t.device.api.WithVoid;

public class ResUtil {
    public static void addClickSpan(SpannableString text, String word, int color, WithVoid callback) {
        // Only the last occurrence is styled: in "ab ab" with word "ab", start is 3 and end is 5.
        // The word must occur in the text, since lastIndexOf otherwise gives -1.
        int start = text.toString().lastIndexOf(word);
        int end = start + word.length();
        if (callback != null) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback != null)
                        callback.Call();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addColorSpan(text, word, color, true);
    }

    public static void addColorSpan(SpannableString text, String word, int color, boolean underLine) {
        int start = text.toString().lastIndexOf(word);
        int end = start + word.length();

        if (underLine) {
            text.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public enum ResType {
        string,
        id,
        integer,
        layout
    }

}
