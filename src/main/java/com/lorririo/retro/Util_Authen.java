/*
 * Attaches listeners to text fields so that the keyboard's Enter, Done and Previous actions, edits
 * and focus loss each trigger a small piece of form behaviour. Each helper builds a lambda and
 * installs it on the given view. setOnEditorActionListener and setOnFocusChangeListener replace
 * whatever listener of that kind the view had. Combo exists because a view holds only one
 * editor-action listener: it lets one field both hide the keyboard on Previous and run a final
 * action on Enter or Done.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.util.ui.fieldvalidators.BaseValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.EditTextWatcher;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class Util_Authen {
  private static final String TAG = "Util_Authen";

  /**
   * The watcher ignores its arguments and sets the layout's error to the empty string on any edit
   * to its EditText.
   */
  protected static void sClearOnEditTextChange(TextInputLayout inView) {
    EditText editText = inView.getEditText();
    EditTextWatcher.sAddListener(
        editText,
        (txtView, strings) -> inView.setError(""));
  }

  /**
   * Replaces any editor-action listener the view already had.
   */
  protected static void sFinalTextViewHandling(TextView final_entry, Runnable finalActionRunnable) {
    final_entry.setOnEditorActionListener(sFinalTextViewListener(final_entry, finalActionRunnable));
  }

  /**
   * The returned listener runs finalActionRunnable for a hardware Enter key-up and for the IME
   * Done action, and returns true in both cases to consume the event.
   */
  protected static TextView.OnEditorActionListener sFinalTextViewListener(TextView final_entry, Runnable finalActionRunnable) {
    return (TextView textView, int actionId, KeyEvent keyEvent) -> {
      // An Enter key-down falls through to return false without checking actionId, so each Enter
      // press runs the action once, on key-up.
      if ((keyEvent != null) && (KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) {
        if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
          finalActionRunnable.run();
          return true;
        }
      }
      else if (EditorInfo.IME_ACTION_DONE == actionId) {
        finalActionRunnable.run();
        return true;
      }
      return false;
    };
  }

  /**
   * Both listeners are built for first_entry, and Combo asks the Previous handler first. Previous
   * therefore hides the keyboard, while Enter and Done still reach finalActionRunnable.
   */
  protected static void sFirstAndFinalTextViewHandling(TextView first_entry, Runnable finalActionRunnable) {
    TextView.OnEditorActionListener firstListener = sFirstTextViewListener(first_entry);
    TextView.OnEditorActionListener finalListener = sFinalTextViewListener(first_entry, finalActionRunnable);
    first_entry.setOnEditorActionListener(new Combo(firstListener, finalListener));
  }

  protected static void sFirstTextViewHandling(TextView first_entry) {
    first_entry.setOnEditorActionListener(sFirstTextViewListener(first_entry));
  }

  /**
   * As a side effect at build time, this puts a single-space "backLabel" string into the view's
   * input extras, which are handed to the input method. The listener consumes only
   * IME_ACTION_PREVIOUS; every other action returns false.
   */
  protected static TextView.OnEditorActionListener sFirstTextViewListener(TextView first_entry) {
    first_entry.getInputExtras(true).putString("backLabel", " ");
    return (TextView textView, int actionId, KeyEvent event) -> {
      if (EditorInfo.IME_ACTION_PREVIOUS == actionId) {
        Context context = textView.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        return true;
      }
      return false;
    };
  }

  /**
   * Does nothing outside the leanback UI. There, GONE is used rather than INVISIBLE, so the info
   * view gives up its space while the keyboard is open.
   */
  protected static void sShowHideOnKeyboardVisibilty(Activity activity, View infoView) {
    if (!Utils.sUseLeanbackUI())
      return;

    KeyboardVisibilityEvent.setEventListener(
        activity,
        isOpen -> infoView.setVisibility((isOpen) ? View.GONE : View.VISIBLE));
  }

  /**
   * Validation runs only when focus leaves the field, on its current text. Any value validate
   * returns is not used here.
   */
  static void sValidateOnFocusLoss(BaseValidator validator, EditText editText) {
    editText.setOnFocusChangeListener((view, focused) -> {
      if (focused)
        return;
      Editable s = editText.getText();
      validator.validate(s);
    });
  }

  /**
   * Either wrapped listener may be null and is then skipped.
   */
  static class Combo implements TextView.OnEditorActionListener {
    TextView.OnEditorActionListener first;
    TextView.OnEditorActionListener second;

    public Combo(TextView.OnEditorActionListener f, TextView.OnEditorActionListener g) {
      first = f;
      second = g;
    }

    // Gives the first listener a chance to handle the action, then the second.
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Returns false when both listeners are null or neither consumes the action.
      if ((first != null) && first.onEditorAction(view, actionId, event))
        return true;
      if ((second != null) && second.onEditorAction(view, actionId, event))
        return true;
      return false;
    }
  }

}
