/*
 * Lets the user type a VIN by hand and returns it to the calling activity. onCreate hides the
 * toolbar's flash, logo and help controls and starts with the verify button disabled. A text
 * watcher then enables the button only while the field holds exactly 17 characters. verify sends
 * the typed text back under the result code and extra key that PreVinScanActivity defines for
 * manual entry, then closes.
 */
package com.belremex.sdk.android.vindecoding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belremex.sdk.android.common.activity.LogSupportActivity;

public class ManualEnterVinActivity extends LogSupportActivity {
    EditText vinEnterText;
    Button verifyButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_enter_vin);

        //Toolbar customizations
        findViewById(R.id.toolbar_flash).setVisibility(View.GONE);
        findViewById(R.id.toolbar_flash_text).setVisibility(View.GONE);
        // flashTextLayout is searched for in the whole window and may not exist in this layout, so
        // it is hidden only when found. The other toolbar views are used without a check and must
        // be present.
        if(findViewById(R.id.flashTextLayout)!=null){findViewById(R.id.flashTextLayout).setVisibility(View.GONE);}

        findViewById(R.id.toolbar_logo).setVisibility(View.GONE);

       findViewById(R.id.toolbar_logo).setFocusable(false);

        findViewById(R.id.toolbar_help).setVisibility(View.GONE);
        findViewById(R.id.toolbar_help).setFocusable(false);
        verifyButton=(Button)findViewById(R.id.manual_vin_verify_button);
        // The button starts disabled so that an empty field cannot be submitted before the watcher
        // has run for the first time.
        verifyButton.setEnabled(false);
        vinEnterText=(EditText)findViewById(R.id.manual_enter_vin);
        vinEnterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, not the characters. For example, 16 characters
                // disable the button, 17 enable it, and 18 disable it again.
                if(vinEnterText.getText().toString().length()==17){
                    verifyButton.setEnabled(true);
                }else{
                    verifyButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the typed VIN to the caller as a manual entry (RESULT_MANUAL with VIN_VALUE), as
     * PreVinScanActivity does.
     */
    public void verify(View view) {
        Intent result = new Intent();
        // The text goes back exactly as typed, with no trimming and no change of case.
        result.putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, vinEnterText.getText().toString());
        setResult(PreVinScanActivity.RESULT_MANUAL, result);
        finish();
    }
}
