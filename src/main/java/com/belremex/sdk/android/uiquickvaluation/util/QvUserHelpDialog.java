/*
 * Shows the first-run help dialogs and the toolbar menu of the quick valuation screens. The salvor
 * help records that it was shown, turns photo guidance on and lets the user choose the automatic
 * photo guidance setting before continuing. The consumer help records its own flag and opens the
 * onboarding fragment. The menu dialog reads and writes the same automatic photo guidance flag
 * through a switch, offers a salvage yard change in salvor mode plus logout and close actions, and
 * is placed under the given toolbar. The most recently built menu dialog is kept in a static field
 * that its close action reads.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.OnboardingFragment;

public class QvUserHelpDialog {

    private static final String TAG = "QvUserHelpDialog";

    private static SDKLogger log = SDKLoggerFactory.getLogger();

    public static void showSalvorHelpDialog(final Context context) {

        // The shown flag is saved before the dialog is built, so it is stored even if the user
        // never finishes the dialog.
        QvUserPreferencesUtil.saveShownHelpDialogFlagSalvor(context, true);

        // Photo guidance is turned on by default.
        SalvorDataUtil.setPhotoGuidanceEnabled(context, true);

        final Dialog helpDialog = new Dialog(context);
        helpDialog.setContentView(R.layout.view_salvor_help);

        final RelativeLayout help_section = helpDialog.findViewById(R.id.help_is_always_there_section);
        final RelativeLayout before_inspection_section = helpDialog.findViewById(R.id.before_inspection_section);

        final View photoGuidanceOff = helpDialog.findViewById(R.id.turn_photo_guidance_off);
        final View photoGuidanceOn = helpDialog.findViewById(R.id.turn_photo_guidance_on);

        final Button continueButton = helpDialog.findViewById(R.id.continue_to_dismiss_dialog);

        // Either choice stores the user's preference and swaps the help section for the
        // before-inspection section; the dialog closes only through the continue button.
        photoGuidanceOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalvorDataUtil.setUserAutoPhotoGuidanceFlag(context, false);
                help_section.setVisibility(View.GONE);
                before_inspection_section.setVisibility(View.VISIBLE);

            }
        });
        photoGuidanceOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalvorDataUtil.setUserAutoPhotoGuidanceFlag(context, true);
                help_section.setVisibility(View.GONE);
                before_inspection_section.setVisibility(View.VISIBLE);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        Window window = helpDialog.getWindow();
        // Stretches the dialog to fill the screen when its window exists.
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        helpDialog.show();
    }

    public static void showConsumerHelpDialog(final Context context) {
        QvUserPreferencesUtil.saveShownHelpDialogFlag(context, true);

        // The context must be an AppCompatActivity, because its support fragment manager hosts the
        // onboarding fragment; any other context makes the cast throw.
        final OnboardingFragment onboardingFragment= new OnboardingFragment();

        onboardingFragment.show(((AppCompatActivity)context).getSupportFragmentManager(),"onboarding");

    }

    /**
     * Holds the menu dialog from the latest showMenuDialog call; each call replaces it.
     */
    public static AlertDialog showMenuDialog;

    public static void showMenuDialog(final Activity activity, final Toolbar toolbar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.belremex.sdk.android.common.R.style.AdjusterInfoDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.view_menu_dialog, null);
        builder.setView(dialogView);
        showMenuDialog = builder.create();
        showMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        SwitchCompat photoGuidanceSwitch = dialogView.findViewById(R.id.photo_guidance_switch);

        boolean isSwitchChecked = SalvorDataUtil.getUserAutoPhotoGuidanceFlag(activity);
        // The stored flag is applied before the listener is attached, so setting the initial state
        // does not write the flag back.
        photoGuidanceSwitch.setChecked(isSwitchChecked);
        // Content descriptions tell accessibility services whether the switch is on or off, and
        // they are updated on every change.
        if(photoGuidanceSwitch.isChecked())photoGuidanceSwitch.setContentDescription("Photo Guidance ON Switch");
        else {
            photoGuidanceSwitch.setContentDescription("Photo Guidance OFF Switch");
        }

            photoGuidanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SalvorDataUtil.setUserAutoPhotoGuidanceFlag(activity, isChecked);
                    if(isChecked) photoGuidanceSwitch.setContentDescription("Photo Guidance ON Switch");
                    else {
                        photoGuidanceSwitch.setContentDescription("Photo Guidance OFF Switch");
                    }

                }
            });


        LinearLayout changeYardLayout = dialogView.findViewById(R.id.change_salvage_yard_ll);
        changeYardLayout.setContentDescription(activity.getResources().getString(R.string.change_salvage_yard_button));
        changeYardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, EnterSalvageYardActivity.class);

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing EnterSalvageYardActivity in the task
                // to the front and closes the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });

        QV_MODE mode = QV_MODE.get(activity);

        // Hide change salvage yard buttons except in salvor mode
        if (mode != QV_MODE.SALVOR) {
            changeYardLayout.setVisibility(View.GONE);
        }


        LinearLayout logoutLayout = dialogView.findViewById(R.id.logout_ll);
        if(activity!=null){
            logoutLayout.setContentDescription(activity.getResources().getString(R.string.sign_out_button));
        }
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                     // Logout goes to the first handler available: the activity itself when it
                     // implements OnLogout, then the handler set in SDKConfigurator, and otherwise
                     // the activity finishes together with the activities below it that share its
                     // affinity. Exceptions from any of these are logged.
                     if(activity instanceof OnLogout) {
                           ((OnLogout) activity).onCalledLogout(activity);
                        } else if (SDKConfigurator.getLogoutHandler() != null) {
                            SDKConfigurator.getLogoutHandler().logout(activity);
                        } else {
                            activity.finishAffinity();
                        }


                } catch (Exception e) {
                    log.e(TAG, "onClick: ", e);
                }
            }
        });

        LinearLayout closeMenuLayout = dialogView.findViewById(R.id.close_menu_layout);
        closeMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts only while the menu is showing. After it is dismissed, the toolbar's
                    // menu button gets the collapsed description for accessibility.
                    if (showMenuDialog != null && showMenuDialog.isShowing()) {
                        dialogView.setVisibility(View.GONE);
                        showMenuDialog.dismiss();
                        if (toolbar != null && toolbar.findViewById(R.id.action_show_menu) != null) {
                            toolbar.findViewById(R.id.action_show_menu).setContentDescription(
                                activity != null
                                    ? activity.getResources().getString(R.string.menu_collapse_selected)
                                    : null
                            );
                        }
                    }
                } catch (Exception e) {
                    log.e(TAG, "onClick: ", e);
                }
            }


        });

        // Starts from the dialog window's current attributes and pins the dialog to the top-right
        // corner. y is the top of the visible frame plus the toolbar's bottom, so a frame top of
        // 63 px and a toolbar bottom of 147 px open the menu 210 px down, just under the toolbar.
        // The toolbar must be non-null here.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(showMenuDialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        wmlp.y = rect.top + toolbar.getBottom();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        showMenuDialog.getWindow().setAttributes(wmlp);

        showMenuDialog.show();
    }


}
