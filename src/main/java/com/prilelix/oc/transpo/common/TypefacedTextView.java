/*
 * A text view that reads a font file name from its typefaceFile XML attribute and applies the
 * typeface FontLoader.load returns for it, except in the layout editor.
 */
package com.prilelix.oc.transpo.common;

import util.FontLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilelix.oc.transpo.R;

public class TypefacedTextView extends AppCompatTextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview the font is not loaded, and the default typeface is kept.
        if (isInEditMode()) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // A missing attribute gives null, and the default font stays.
        String fontName = array.getString(R.styleable.TypefacedTextView_typefaceFile);
        // The string has already been read, and the array must not be used after recycle.
        array.recycle();

        if (fontName != null) {
            Typeface typeface = FontLoader.load(context, fontName);
            setTypeface(typeface);
        }
    }
}
