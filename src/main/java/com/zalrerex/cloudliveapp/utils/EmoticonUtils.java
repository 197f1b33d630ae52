/*
 * Turns bracketed codes in chat text into inline images. Each code the pattern finds is looked up
 * as a resource named emoji_ plus the code's name, and each one found gets an ImageSpan laid over
 * the code's characters.
 */
package com.zalrerex.cloudliveapp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in chat text: a code [name] shows as the image emoji_name of the given resource
 * type; codes without an image stay text.
 */
public class EmoticonUtils {
    /**
     * Only lowercase letters, digits and underscores between brackets match, and group 1 is the
     * bare name: [smile_2] gives smile_2, while [Smile] stays text.
     */
    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    public static CharSequence getExpressionString(Context context, String text, String defType) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        // Images are 20 dp square, so on a density 3 screen they are 60 px.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        while (matcher.find()) {
            int id = context.getResources().getIdentifier("emoji_" + matcher.group(1), defType, context.getPackageName());
            // getIdentifier returns 0 when no such resource exists, so the code keeps showing as
            // text.
            if (id == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
