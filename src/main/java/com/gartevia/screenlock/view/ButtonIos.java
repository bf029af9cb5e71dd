/*
 * Loads "fonts/bold-font.ttf" from the app's assets in every constructor and sets it as the
 * button's typeface, so each instance reads the font file again.
 */
package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that always uses the bold asset font, like TextViewIos.
 */
public class ButtonIos extends Button {

    public ButtonIos(Context context) {
        super(context);
        setType(context);
    }
 
    public ButtonIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }
 
    public ButtonIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }
 
    private void setType(Context context) {
        // Typeface.createFromAsset throws if the asset is missing, so a missing font file makes
        // inflating the button fail.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        setTypeface(myTypeface);
    }
 
}
