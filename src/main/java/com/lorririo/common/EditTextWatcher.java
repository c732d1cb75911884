/*
 * Attaches a TextWatcher to an EditText and forwards each completed edit to a listener, together
 * with the EditText it came from. sAddListener is the only way to create one. The constructor
 * registers the new watcher with the EditText, whose listener list is what keeps it alive. Only
 * afterTextChanged does work; the other two callbacks are empty.
 */
package com.lorririo.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// ========================================================================================
// CLASS DEFINITION
// ========================================================================================

public class EditTextWatcher implements TextWatcher
{
    // ========================================================================================
    // INTERFACE - Listener
    // ========================================================================================

    public interface OnEditTextChangedListener { void onEditTextChanged(EditText e,Editable s); }

    // ========================================================================================
    // OBJECT - Init
    // ========================================================================================

    private EditTextWatcher(EditText e,OnEditTextChangedListener l)
    {
        editText = e;
        listener = l;
        e.addTextChangedListener(this);
    }

    /**
     * The new instance is not returned; once attached, it fires for every later change to e. e
     * must be non-null, since the constructor calls a method on it.
     */
    public static void sAddListener(EditText e,OnEditTextChangedListener l) { new EditTextWatcher(e,l); }

    // ========================================================================================
    // OBJECT - Callbacks
    // ========================================================================================

    @Override public void beforeTextChanged (CharSequence s, int start, int count, int after) {                       };
    @Override public void onTextChanged     (CharSequence s, int start, int before,int count) {                       };
    /**
     * Runs once per change after the Editable holds the new text, passing the EditText the watcher
     * was built with.
     */
    @Override public void afterTextChanged  (Editable s                                     ) { listener.onEditTextChanged(editText,s); };

    // ========================================================================================
    // OBJECT - Members
    // ========================================================================================

    private EditText editText;
    private OnEditTextChangedListener listener;
}
