/*
 * A custom on-screen keyboard built from the vin_keyboard XML and attached to a KeyboardView
 * inside a given container. It types into whichever plain EditText or AppCompatEditText holds
 * window focus. The constructor binds this keyboard and its key listener to that view, and
 * registerEditText makes a field show the keyboard on focus or click while keeping the system
 * keyboard from opening on touch. onKey hides the keyboard for one code, deletes before the cursor
 * and notifies the optional OnVinKeyBoardActions listener for another, ignores a third and inserts
 * every other code as a character.
 */
package com.belremex.sdk.android.vindecoding.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.belremex.sdk.android.vindecoding.R;

public class VinKeyboardPro extends Keyboard {
    public static final String TAG = "VinKeyboard";
    public static final int REPEAT_DELAY_TIME = 100;
    private AppCompatActivity parentActivity;
    /**
     * Only onKey acts; all the other callbacks are left empty.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        public void swipeUp() {
        }

        public void swipeRight() {
        }

        public void swipeLeft() {
        }

        public void swipeDown() {
        }

        public void onText(CharSequence text) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onPress(int primaryCode) {
        }

        public void onKey(int primaryCode, int[] keyCodes) {
            Log.i("VinKeyboard", "onKey pushed!");
            View focusCurrent = parentActivity.getWindow().getCurrentFocus();
            // The exact-class comparison means focused views that subclass EditText in any other
            // way, and all non-EditText views, receive no keys.
            if (focusCurrent != null && (focusCurrent.getClass() == AppCompatEditText.class || focusCurrent.getClass() == EditText.class)) {
                EditText edittext = (EditText) focusCurrent;
                Editable editable = edittext.getText();
                // Typing acts at the selection start, so an insert does not replace a selected
                // range.
                int start = edittext.getSelectionStart();
                if (primaryCode == 111) {
                    hideCustomKeyboard();
                } else if(primaryCode == 100) {
                    // Removes the character before the cursor. The listener, where one is
                    // registered, hears whether a character was removed.
                    boolean deleted = editable != null && start > 0;
                    if (deleted) {
                        editable.delete(start - 1, start);
                    }
                    if (onVinKeyBoardActions != null) {
                        onVinKeyBoardActions.onDelete(edittext, deleted);
                    }
                } else if (primaryCode != 999) {
                    // Inserts the character whose value equals the key code, at the cursor; code
                    // 999 falls through here and produces nothing.
                    editable.insert(start, Character.toString((char)primaryCode));
                }
            }
        }
    };
    private KeyboardView mKeyboardView;
    private OnVinKeyBoardActions onVinKeyBoardActions;


    public VinKeyboardPro(AppCompatActivity activity, View vinKeyboardContainer, int customKeyboardId) {
        // The keyboard layout is loaded with the application context, while the activity is kept
        // for focus lookups and system services.
        super(activity.getApplicationContext(), R.xml.vin_keyboard);
        parentActivity = activity;
        // The container must hold a KeyboardView with this id, or the cast or the calls below
        // fail.
        mKeyboardView = (KeyboardView) vinKeyboardContainer.findViewById(customKeyboardId);
        mKeyboardView.setKeyboard(this);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Disabling previews stops the enlarged key popup from appearing on each press.
        mKeyboardView.setPreviewEnabled(false);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        // Hides the system soft input for v's window; with null, only the custom keyboard is
        // shown.
        if (v != null) {
            ((InputMethodManager) parentActivity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Register <var>EditText</var>
     *
     */
    public void registerEditText(EditText editText) {
        // Both gaining and losing focus show the custom keyboard. On gain, the cursor moves to the
        // end, so with 5 characters it goes to position 5 and new keys append.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                    EditText edittext = (EditText) v;
                    if (edittext != null && edittext.getText().length() > 0) {
                        Selection.setSelection(edittext.getText(), edittext.getText().length());
                    }
                } else {
                    showCustomKeyboard(v);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // Switching to TYPE_NULL while the touch is processed lets it place the cursor without
        // opening the system keyboard. The original type is then restored, and returning true
        // consumes the event.
        editText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                int inType = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);
                editText.onTouchEvent(event);
                editText.setInputType(inType);
                return true;
            }
        });
        // Adds the no-suggestions flag so the field shows no word suggestions.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * register vin keyboard listener
     */
    public void registerVinKeyBoardListener(OnVinKeyBoardActions onVinKeyBoardActions) {
        // Holds a single listener, so a later call replaces the earlier one, and passing null
        // stops delete notifications because onKey checks for null.
        this.onVinKeyBoardActions = onVinKeyBoardActions;
    }

    public interface OnVinKeyBoardActions {
        /**
         * after is true only when a character before the cursor was actually removed.
         */
        void onDelete(EditText editText, boolean after);
    }
}
