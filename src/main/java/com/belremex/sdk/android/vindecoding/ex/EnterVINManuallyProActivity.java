/*
 * Shows a row of single-character boxes, typed into with a custom VIN keyboard, and returns the
 * joined characters to the caller. Each box's text watcher keeps the box to one character, moves
 * focus forward after a character is typed and pushes pasted text on into the following boxes. The
 * keyboard's delete callback moves focus back. The submit button is enabled only while the joined
 * text is exactly 17 characters, and pressing it finishes with that text under the "VIN_VALUE"
 * extra; the toolbar's up button finishes with RESULT_CANCELED instead.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.vindecoding.R;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboardPro;

/**
 * This activity provides a means to display the manual enter vehicle identification number. This is
 * activity is for use with the {@link com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureProActivity}.
 * Depending on how you use the above activity it may be necessary to included this activity and
 * register it in your application manifest.
 */
public class EnterVINManuallyProActivity extends LogSupportActivity implements VinKeyboardPro.OnVinKeyBoardActions {

    private static final String TAG = "EnterVINManually";

    public static String MANUAL_VIN = "MANUAL_VIN";

    private Toolbar toolbar;

    private Button button;

    private ConstraintLayout container;

    private VinKeyboardPro vinKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_vin_manual_pro);

        button = findViewById(R.id.submit_vin_button);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        container = findViewById(R.id.vin_input_container);

        ConstraintLayout mainLayout = findViewById(R.id.main_test);

        // The keyboard is attached to the main layout and the vinKeyboardView id, and registering
        // this activity routes its delete actions to onDelete.
        vinKeyboard = new VinKeyboardPro(this, mainLayout, R.id.vinKeyboardView);
        vinKeyboard.registerVinKeyBoardListener(this);

        // Must run after container and vinKeyboard are assigned, because it registers every box
        // with the keyboard and focuses the first one.
        configureValidation();

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reading the input also hides the custom keyboard if it is showing.
                String input = getInputValues();

                // Only empty input is rejected here; the 17-character rule is enforced through the
                // button's enabled state, which afterTextChanged sets.
                if (!input.isEmpty()) {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("VIN_VALUE", input);
                    // The caller receives MANUAL_REQUEST_CODE as the result code rather than
                    // RESULT_OK, so it has to compare resultCode against that constant.
                    setResult(ToolbarCaptureProActivity.MANUAL_REQUEST_CODE, resultIntent);
                    finish();
                }

            }

        });

    }

    /**
     * Every child of the container must be an EditText, or the cast throws ClassCastException; the
     * text is joined in child order, so box order in the layout is character order.
     */
    private String getInputValues() {
        StringBuilder builder = new StringBuilder(container.getChildCount());

        for (int i = 0; i < container.getChildCount(); i++) {

            EditText edit = (EditText) container.getChildAt(i);

            builder.append(edit.getText());
        }

        if (vinKeyboard.isCustomKeyboardVisible())
            vinKeyboard.hideCustomKeyboard();

        return builder.toString();
    }

    private boolean validateInputValues() {

        boolean isValid = false;

        StringBuilder builder = new StringBuilder(container.getChildCount());

        for (int i = 0; i < container.getChildCount(); i++) {

            EditText edit = (EditText) container.getChildAt(i);

            builder.append(edit.getText());
        }

        // Only the total length is checked, not which characters were entered; with one empty box
        // the total falls short of 17 and the button stays disabled.
        if (builder.length() == 17) {
            isValid = true;
        } else {
            isValid = false;
        }

        return isValid;
    }

    private void configureValidation() {

        // The keyboard is shown and the first box focused before any focus listener is attached,
        // so this first focus change does not switch that box's background.
        vinKeyboard.showCustomKeyboard(null);
        ((EditText) container.getChildAt(0)).requestFocus();

        for (int i = 0; i < container.getChildCount(); i++) {

            final EditText editText = (EditText) container.getChildAt(i);

            vinKeyboard.registerEditText(editText);

            final int currentIndex = i;

            // Get the next input
            int nextElement = i + 1;

            // For the last box getChildAt is out of range and returns null, so typing there never
            // moves focus onward.
            final EditText nextInput = (EditText) container.getChildAt(nextElement);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {

                    Log.d(TAG, "Focus changed.");

                    if (b) {

                        setInputActive((EditText) view, true);

                    } else {

                        setInputActive((EditText) view, false);
                    }

                }
            });

            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int pos, int count, int i1) {

                    Log.i("", currentIndex + "");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int pos, int count, int i1) {

                    // The third argument of onTextChanged counts replaced characters, so this
                    // branch runs when one character was inserted into an empty box; the next box
                    // is then enabled and focused.
                    if (charSequence.length() == 1 && count == 0) {

                        if (nextInput != null) {
                            nextInput.setEnabled(true);
                            nextInput.requestFocus();
                        }

                    } else if (charSequence.length() > 1) {

                        // A box holding more than one character (from a paste or typing into a
                        // filled box) passes everything after its first character to the next box.
                        // setText runs that box's own watcher, so the text cascades: pasting "ABC"
                        // into box 0 leaves "A", box 1 keeps "B", box 2 gets "C". Characters
                        // beyond the last box are dropped.
                        if (nextInput != null) {
                            nextInput.setEnabled(true);

                            String pastedChar = charSequence.subSequence(1, charSequence.length()).toString();

                            nextInput.requestFocus();
                            nextInput.setText(pastedChar);
                            // The next box's afterTextChanged runs inside setText and has already
                            // cut it to one character, so index 1 puts the cursor just after it.
                            nextInput.setSelection(1);
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (editable != null && editable.length() > 1) {
                        // Trimming here keeps each box to one character once onTextChanged has
                        // passed the surplus on.
                        editable.delete(1, editable.length());
                    }

                    setInputActive(editText, false);

                    // Rechecked after every edit in any box, so the submit button always reflects
                    // the 17-character rule.
                    button.setEnabled(validateInputValues());
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        // Back first closes the custom keyboard, and only a press with the keyboard hidden leaves
        // the activity.
        if (vinKeyboard.isCustomKeyboardVisible())
            vinKeyboard.hideCustomKeyboard();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // super is still called after finish, so the return value comes from the default
            // handling.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void setInputActive(EditText editText, boolean active) {
        if (!active) {
            editText.setBackgroundResource(R.drawable.manual_vin_input_inactive);
        } else {
            editText.setBackgroundResource(R.drawable.manual_vin_input_active);
        }
    }

    @Override
    public void onDelete(EditText currentText, boolean isNotEmpty) {

        for (int i = 0; i < container.getChildCount(); i++) {

            final EditText editText = (EditText) container.getChildAt(i);

            // Matching by id relies on every box having a distinct id; for the first box
            // getChildAt(-1) returns null, so focus never moves back from it.
            if (editText.getId() == currentText.getId()) {

                EditText prev = (EditText) container.getChildAt(i - 1);

                // Focus moves back only when this box is already empty and the previous box has a
                // character. For example, deleting in an empty box 3 while box 2 is filled focuses
                // box 2.
                if (prev != null && prev.getText().length() > 0 && editText.getText().length() == 0) {

                    prev.requestFocus();
                    setInputActive(editText, false);
                    setInputActive(prev, true);
                }

            }
        }

    }
}
