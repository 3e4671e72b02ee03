package com.belremex.sdk.android.vindecoding.ex;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;

/** An activity for entering a vin manually. */
public class EnterVINManuallyActivity extends ToolbarCaptureActivity
    implements EnterVINManuallyFragment.ManualVinSubmit {

  protected VinValidator validator = new VinValidator();
  /**
   * This is created in addFooterElements, which the base onCreate calls, so manualVin and
   * onVinSubmit depend on onCreate having run.
   */
  protected EnterVINManuallyFragment enterVINManuallyFragment;

  /**
   * Adds the footer elements to the footer layout.
   *
   * @param layoutResId The footer layout ID.
   */
  @Override
  protected void addFooterElements(int layoutResId) {
    // Get an instance of the enter VIN manually fragment
    enterVINManuallyFragment = new EnterVINManuallyFragment();

    // Now add the fragment to the footer element in the layout
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(layoutResId, enterVINManuallyFragment);

    // Attach the fragment and make sure it has been added to the activity
    ft.commit();

    // commit() only schedules the transaction, so the fragment's view may not exist yet when the
    // footer is made visible.
    View footer = findViewById(layoutResId);
    footer.setVisibility(View.VISIBLE);
  }

  /** Bring up the manual VIN text boxes to let the user enter a VIN manually. */
  public void manualVin(View v) {
    enterVINManuallyFragment.manualVin(v);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open manual-entry keyboard, and only leaves the activity when it is
    // closed. The null check covers a back press before the footer was built.
    if (enterVINManuallyFragment != null && enterVINManuallyFragment.vinKeyboardIsOpen())
      enterVINManuallyFragment.dismissManualVin();
    else super.onBackPressed();
  }

  @Override
  public void onVinSubmit(String vin) {
    // Whether the entry box closes depends on the return value of the hooks. A subclass returns
    // false to keep it open, for example to show an error.
    if (validator.validate(vin)) {

      if (onValidVin(vin)) {

        // Hide the keyboard, return the scanner to normal QR scanning mode
        enterVINManuallyFragment.dismissManualVin();
      }
    } else if (onInvalidVin(vin)) {

      // Hide the keyboard, return the scanner to normal QR scanning mode
      enterVINManuallyFragment.dismissManualVin();
    }
  }

  /**
   * Called after the VIN has been verified as a valid VIN. This event provides the ability to do
   * additional validation of the entered VIN and communicate to the user as to what to do next.
   *
   * @param vin The entered VIN
   * @return true if the VIN-entered box should be dismissed, false otherwise
   */
  public boolean onValidVin(String vin) {
    return true;
  }

  /**
   * Called after the VIN has been validated as an invalid VIN. This event provides the ability to
   * communicate to the user what to do next.
   *
   * @param vin The entered VIN
   * @return true if the VIN-entered box should be dismissed, false otherwise
   */
  public boolean onInvalidVin(String vin) {
    return true;
  }

  /** Called when the user cancels the enter manual VIN without submitting a value. */
  public void onCancelled() {}
}
