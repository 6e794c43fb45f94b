/*
 * Stand-in for PinEditTextField's SquarePinField: the PinField of the login screen.
 */
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws no square boxes, unlike the library's.
 */
public class SquarePinField extends PinField {

    public SquarePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
