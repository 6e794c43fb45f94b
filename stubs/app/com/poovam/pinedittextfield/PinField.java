/*
 * Stand-in for PinEditTextField's PinField, which no registry serves: an EditText for a PIN of five
 * digits that tells its OnTextCompleteListener once all five are entered.
 */
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinField extends EditText {

    /**
     * Fixed at five, unlike the library, where the field count is set by attribute or property.
     */
    public static final int NUMBER_OF_FIELDS = 5;

    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER_OF_FIELDS)});
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        onTextCompleteListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onTextCompleteListener != null && text.length() == NUMBER_OF_FIELDS) {
            onTextCompleteListener.onTextComplete(text.toString());
        }
    }

    public interface OnTextCompleteListener {
        boolean onTextComplete(String enteredText);
    }
}
