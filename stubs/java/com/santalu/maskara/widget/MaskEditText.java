// Stand-in for Maskara's MaskEditText (not served here): an EditText whose getUnMasked gives the
// typed text without the mask's separators, that is, its letters and digits alone.
package com.santalu.maskara.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskEditText extends AppCompatEditText {
    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUnMasked() {
        return getText().toString().replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
