/*
 * Collects a four-character verification code one character at a time. Each character typed into
 * the EditText is moved into a StringBuffer and shown in the next of four TextView slots, and the
 * EditText is then emptied. The key listener clears slots from the end on delete. Once the buffer
 * holds four characters, the registered KurtListener receives the whole code. The buffer and the
 * images array stay in step: slot i is visible only while the buffer holds more than i characters.
 */
package com.renlavex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

/**
 * 自定义验证码输入的控件
 */
public class KurtEditText extends LinearLayout {
    private LayoutInflater inflate;
    private View view;
    private EditText et;
    private TextView iv1, iv2, iv3, iv4;
    /**
     * Holds the code typed so far and never grows past four, because appending stops at four.
     */
    private StringBuffer buffer;
    private TextView[] images;
    public KurtListener listener;


    public KurtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate = LayoutInflater.from(context);
        buffer = new StringBuffer();
        initView();
    }

    private void initView() {
        view = inflate.inflate(R.layout.activity_reg_kurt, null);
        et = (EditText) view.findViewById(R.id.et);
        iv1 = (TextView) view.findViewById(R.id.iv1);
        iv2 = (TextView) view.findViewById(R.id.iv2);
        iv3 = (TextView) view.findViewById(R.id.iv3);
        iv4 = (TextView) view.findViewById(R.id.iv4);
        images = new TextView[]{iv1, iv2, iv3, iv4};
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, lp);
        et.addTextChangedListener(watch);
        et.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDo = false;
                // Only ACTION_UP is handled, so one press removes one character; since the
                // EditText is always emptied, this handler is the only thing the delete key acts
                // on.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    removeText();
                    isDo = true;
                }
                return isDo;
            }
        });
    }

    private void removeText() {
        String currentStr = buffer.toString();
        int len = currentStr.length();
        // On an empty buffer nothing changes, but the key event is still reported as handled.
        if (len != 0) {
            if (len <= 4) {
                buffer.delete(len - 1, len);
                images[len - 1].setVisibility(View.INVISIBLE);
            } else {
                images[len - 1].setVisibility(View.VISIBLE);
            }
        }
    }

    private void imm() {
    }

    TextWatcher watch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() != 0) {
                // Copies characters until four are held; e.g. with "ab" buffered and "123"
                // entered, '1' and '2' fill slots 3 and 4, the listener gets "ab12", and '3' is
                // dropped.
                for (int i = 0; i < s.length() && buffer.length() < 4; i++) {
                    buffer.append(s.charAt(i));
                    addtext(s.subSequence(i, i + 1));
                }
                // Clearing the field fires afterTextChanged again with empty text, which the
                // length check above skips.
                s.delete(0, s.length());
            }
        }

        private void addtext(CharSequence s) {
            String currentStr = buffer.toString();
            int len = currentStr.length();
            if (len <= 4) {
                // Runs after the append, so len is at least 1 and len - 1 is the new character's
                // slot.
                images[len - 1].setText(s);
                images[len - 1].setVisibility(View.VISIBLE);
            }
            if (len == 4 && listener != null) {
                listener.keyword(currentStr);
            }
        }
    };

    public void setKurtListener(KurtListener listener) {
        this.listener = listener;
    }

    public interface KurtListener {
        public void keyword(String key);
    }
}
