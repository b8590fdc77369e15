/*
 * A vertical, centred LinearLayout that builds its own message TextView and retry Button in code,
 * then applies the Placeholder styleable attributes from XML. Callers change the message and the
 * button's visibility through the setters and receive retry clicks through RetryListener.
 */
package com.garmeria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeria.entekhab.R;

/**
 * Shown in place of a list or page: a message and a retry button, as the layout gives them.
 */
public class Placeholder extends LinearLayout {

    public interface RetryListener {
        void onClick(View v);
    }

    private final TextView messageText;
    private final Button retryButton;

    public Placeholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText(R.string.try_button);
        // The message is added first and the button second. Code that reads the children by index,
        // such as the test helper assertPlaceholder, depends on this order.
        addView(messageText);
        addView(retryButton);
        // A layout may give the message, hide the button or give it its own text.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Placeholder);
        messageText.setText(attributes.getString(R.styleable.Placeholder_messageText));
        // The button shows unless retryVisible is false. A missing messageText gives null, which
        // leaves the message empty.
        setRetryVisible(attributes.getBoolean(R.styleable.Placeholder_retryVisible, true));
        if (attributes.hasValue(R.styleable.Placeholder_retryText)) retryButton.setText(attributes.getString(R.styleable.Placeholder_retryText));
        attributes.recycle();
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    public void setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnRetryClickListener(final RetryListener listener) {
        // Each call replaces the previous listener. A null listener fails only when the button is
        // clicked.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
