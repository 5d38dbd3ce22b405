/*
 * Provides a shared input filter that rejects any typed or pasted text containing a UTF-16
 * surrogate character, so supplementary characters such as many emoji cannot be entered.
 */
package com.albeto.app.vinters;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextChecking {

    // Custom filter that disables emoji’s
public static InputFilter EMOJI_FILTER = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type1 = Character.getType(source.charAt(i));
            if (type1 == Character.SURROGATE) {
                // Returning an empty string drops the whole inserted span, not just the offending
                // character; returning null accepts the input unchanged.
                return "";
            }
        }
        return null;
    }
};
}
