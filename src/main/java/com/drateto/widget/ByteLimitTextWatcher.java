/*
 * Keeps editable text within a byte budget. onTextChanged records where the latest edit ended, and
 * afterTextChanged then deletes one character at a time just before that position until byteLength
 * fits maxBytes. The recorded position moves back by one with each deletion, so characters are
 * trimmed from the end of the newest edit toward its start.
 */
package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

public class ByteLimitTextWatcher implements TextWatcher {
    private int maxBytes;
    private int changeEnd;

    public ByteLimitTextWatcher(final int maxBytes) {
        this.changeEnd = 0;
        this.setMaxBytes(maxBytes);
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Remove characters backwards from the end of the last change until within the limit
        while (this.byteLength(editable) > this.maxBytes) {
            // The pre-decrement is evaluated before changeEnd + 1 is read, so a changeEnd of 5
            // becomes 4 and the range [4,5) is removed; with a limit of 4, typing a two-byte
            // character after "abcd" removes it.
            editable.delete(--this.changeEnd, this.changeEnd + 1);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    // Printable ASCII counts as one byte, any other character as two
    protected int byteLength(final CharSequence charSequence) {
        final int length = charSequence.length();
        int bytes = 0;
        for (int i = 0; i < length; ++i) {
            if (charSequence.charAt(i) >= ' ' && charSequence.charAt(i) <= '~') {
                ++bytes;
            }
            else {
                bytes += 2;
            }
        }
        return bytes;
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // start + count is the index just past the newly inserted text.
        this.changeEnd = start + count;
    }

    public final void setMaxBytes(final int maxBytes) {
        // Negative limits are clamped to zero, which makes the loop remove every character that
        // any edit adds.
        if (maxBytes >= 0) {
            this.maxBytes = maxBytes;
        }
        else {
            this.maxBytes = 0;
        }
    }
}
