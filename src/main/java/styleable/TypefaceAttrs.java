package styleable;

import com.prilelix.oc.transpo.R;

public class TypefaceAttrs {

    /** Index 0: the font's file name in assets/fonts. */
    public static final int[] TYPEFACED_TEXT_VIEW = R.styleable.TypefacedTextView;
}
