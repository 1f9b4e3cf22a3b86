/*
 * Caches typefaces by asset file name for the whole process, so every view that names a font
 * shares one Typeface, loaded once.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * The font assets/fonts/name, loaded once and kept for the next view.
     */
    public static synchronized Typeface load(Context context, String name) {
        // Synchronized, so two threads cannot load the same font twice; a missing asset throws,
        // and nothing is cached for it.
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
