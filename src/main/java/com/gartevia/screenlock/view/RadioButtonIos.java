/*
 * A RadioButton whose three constructors each replace its typeface with the bold font loaded from
 * the app's assets.
 */
package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonIos extends RadioButton {

    public RadioButtonIos(Context context) {
        super(context);
        setType(context);
    }
 
    public RadioButtonIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }
 
    public RadioButtonIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }
 
    /**
     * Loads the font asset anew for every instance.
     */
    private void setType(Context context) {
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf"); //установим шрифт
        setTypeface(myTypeface);
    }
 
}
