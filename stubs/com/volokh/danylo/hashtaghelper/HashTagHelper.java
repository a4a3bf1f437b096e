// Stand-in for hashtag-helper's HashTagHelper (not served here): colours the #tags of a TextView as its
// text changes, reports taps on them, and lists them.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashTagHelper {
    /**
     * \w takes ASCII letters, digits and underscore, so #café stops at "caf" and #a_b stays whole;
     * hashtag-helper by default takes any letter or digit and no underscore.
     */
    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    private final int color;
    private final OnHashTagClickListener listener;
    private TextView textView;

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void handle(TextView textView) {
        this.textView = textView;
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colour(s);
            }
        });
        colour((Spannable) textView.getText());
    }

    private void colour(Spannable text) {
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            if (span instanceof TagSpan || span instanceof ForegroundColorSpan) {
                text.removeSpan(span);
            }
        }
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            if (listener != null) {
                text.setSpan(new TagSpan(matcher.group(1)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The tags in the text, without their '#'. */
    public List<String> getAllHashTags() {
        List<String> tags = new ArrayList<>();
        if (textView != null) {
            Matcher matcher = TAG.matcher(textView.getText());
            while (matcher.find()) {
                tags.add(matcher.group(1));
            }
        }
        return tags;
    }

    private final class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(tag);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
        }
    }
}
