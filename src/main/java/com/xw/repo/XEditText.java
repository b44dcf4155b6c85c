/*
 * Stands in for XEditText (com.xw.repo), written from this project's callers: an EditText whose
 * trimmed text drops surrounding whitespace. It reads no attributes, so the separator and clear
 * or password icons of the library are not offered.
 */
package com.xw.repo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTrimmedString() {
        return getText() == null ? "" : getText().toString().trim();
    }
}
