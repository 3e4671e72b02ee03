/*
 * Base for appraiser screens that run one action: a button paired with a progress spinner that
 * subclasses toggle while the action runs. Subclasses must call init so the toolbar and both views
 * are bound.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class BaseAppraiserActionActivity extends BaseAppraiserSearchActivity {

    protected  ProgressBar spinner;
    protected  Button actionButton;

    @Override
    protected void init(int titleId) {

        super.init(titleId);

        spinner = (ProgressBar) findViewById(R.id.action_progressBar);
        spinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.spinner_color), PorterDuff.Mode.MULTIPLY);
        // The spinner starts hidden and is only tinted here; subclasses decide when to show it.
        spinner.setVisibility(View.GONE); // start out with the spinner not displayed

        actionButton = (Button) findViewById(R.id.action_button);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start restores the idle state, with the spinner hidden and the button visible, so a
        // screen left mid-action comes back usable. The null check covers a start where init has
        // not run yet.
        if( spinner != null ) {
            spinner.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

}
