/*
 * Wraps a text field with a character counter (current and total texts), a reset button and an
 * underline, and ties their visibility to focus and content. The counter and reset button show
 * only while the field has focus and holds at least one character. Both the focus listener and the
 * text watcher apply this rule, so the state is right whichever of focus or text changed last.
 * Losing focus, whether by the Done action, the back key or clearFocus, hides them and the
 * keyboard; gaining focus shows the keyboard. setMaxTextLength sets the input limit and the
 * displayed total together.
 */
package com.skt.prod.cloud.activities.club.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.InterceptKeyEventEditText;

import app.util2.CommonUtils;

public class ClubEditText extends FrameLayout {
    public InterceptKeyEventEditText editText;
    public LinearLayout statusLayout;
    public TextView currentStatusText;
    public TextView totalStatusText;
    public ImageView resetImageView;
    public View editTextUnderline;

    public ClubEditText(Context context) {
        super(context);
        initView(context);
    }

    public ClubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClubEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_club_edit_text, this);

        // The cast requires common_club_edit_text to declare et_edit_text as an
        // InterceptKeyEventEditText, which supplies the key intercept hook used below.
        editText = (InterceptKeyEventEditText) findViewById(R.id.et_edit_text);
        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        currentStatusText = (TextView) findViewById(R.id.tv_status_current);
        totalStatusText = (TextView) findViewById(R.id.tv_status_total);
        resetImageView = (ImageView) findViewById(R.id.iv_reset);
        editTextUnderline = findViewById(R.id.underline);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editTextUnderline.setActivated(hasFocus);
                if(hasFocus) {
                    // On gaining focus the counter and reset button appear only for non-empty
                    // text, the same rule the text watcher applies.
                    if(editText.getText().length() > 0) {
                        statusLayout.setVisibility(View.VISIBLE);
                        resetImageView.setVisibility(View.VISIBLE);
                    }
                    else {
                        statusLayout.setVisibility(View.GONE);
                        resetImageView.setVisibility(View.GONE);
                    }
                    CommonUtils.showKeyboard(editText);
                }
                else {
                    statusLayout.setVisibility(View.GONE);
                    resetImageView.setVisibility(View.GONE);
                    CommonUtils.hideKeyboard(editText);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both conditions are needed: text set while the field is unfocused, such as by
                // setClubNameText, must not show the counter.
                if(s.length() != 0 && hasFocus()) {
                    statusLayout.setVisibility(View.VISIBLE);
                    resetImageView.setVisibility(View.VISIBLE);
                }
                else {
                    statusLayout.setVisibility(View.GONE);
                    resetImageView.setVisibility(View.GONE);
                }

                // The count updates whatever the visibility, so it is already correct when the
                // counter appears; e.g. typing a third character sets it to 3.
                currentStatusText.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is handled; returning true consumes it, and other actions go on to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();
                    return true;
                }
                return false;
            }
        });
        editText.setOnKeyInterceptListener(new InterceptKeyEventEditText.OnKeyInterceptListener() {
            @Override
            public boolean onKeyIntercept(int keyCode, KeyEvent event) {
                // Back is acted on at key-up only, so one press clears focus once; returning false
                // leaves the event to normal handling.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        editText.clearFocus();
                    }
                }
                return false;
            }
        });

        editTextUnderline.setActivated(false);

        resetImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs onTextChanged with length 0, which hides the counter and
                // this reset button.
                editText.setText("");
            }
        });

        // An initial count of 0 matches the empty field before any text change fires.
        currentStatusText.setText(String.valueOf(0));

        editText.clearFocus();
    }

    public EditText getEditText() {
        return editText;
    }

    public View getEditTextUnderline() {
        return editTextUnderline;
    }

    public ImageView getResetImageView() {
        return resetImageView;
    }

    public void setCurrentStatusTextColor(int textColor) {
        currentStatusText.setTextColor(textColor);
    }

    public void setMaxTextLength(int length) {
        // Replaces any existing filters with a single length filter, which cuts typed or set text
        // at the limit; the total text formats the same limit with club_edit_text_format_and.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        totalStatusText.setText(getResources().getString(R.string.club_edit_text_format_and, length));
    }

    public void setTotalStatusTextColor(int textColor) {
        totalStatusText.setTextColor(textColor);
    }
}
