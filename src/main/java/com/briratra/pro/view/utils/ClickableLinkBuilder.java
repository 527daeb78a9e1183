/*
 * Turns a TextView's current text into a link-styled label with pressed feedback. The text is
 * wrapped once in a URL span, and a copy also gets a gray background. A touch listener swaps
 * between the two copies as the finger goes down and up, and fires the view's normal click on
 * release.
 */
package com.briratra.pro.view.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableLinkBuilder {

    public static void setTextViewAsClickableLink(final TextView textView) {
        final CharSequence text = textView.getText();
        final SpannableString notClickedString = new SpannableString(text);
        final URLSpan span = new URLSpan("");
        // The span runs from 0 to the full length, so the whole text is drawn as one link.
        notClickedString.setSpan(span, 0, notClickedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(notClickedString, TextView.BufferType.SPANNABLE);

        // The copy keeps the URL span, so the pressed state still looks like a link, now with a
        // gray background added.
        final SpannableString clickedString = new SpannableString(notClickedString);

        clickedString.setSpan(new BackgroundColorSpan(Color.GRAY), 0, notClickedString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        textView.setText(notClickedString, TextView.BufferType.SPANNABLE);
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        textView.setText(notClickedString, TextView.BufferType.SPANNABLE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        textView.setText(clickedString);
                        break;
                }
                // Returning true consumes every event, so click listeners run only through
                // performClick on ACTION_UP.
                return true;
            }
        });
    }
}
