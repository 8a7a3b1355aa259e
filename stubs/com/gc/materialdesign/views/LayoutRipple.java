/*
 * Stand-in for LayoutRipple of the Material Design library, which no registry here serves.
 * A plain RelativeLayout that layout inflation can build; it draws no ripple, and the speed
 * that Review sets is only kept.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

    float rippleSpeed;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }
}
