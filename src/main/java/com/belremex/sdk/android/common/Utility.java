/*
 * Builds a contact-info popup menu for a toolbar and provides helpers for fonts, status bar
 * styling, phone formatting, dialling, email and permissions. The usual path runs from
 * addAdjusterMenu, which defers to addAdjusterHamburgerMenu. That method adds a tinted menu icon
 * to the toolbar, and tapping the icon calls showAdjsuterInfo. showAdjsuterInfo inflates and fills
 * the menu through getAdjusterMenuView, then shows it as a dialog placed top-right just under the
 * anchor view. The static fields showMenuDialog, menuDialogView and menuViewImage are shared
 * state: the menu's touch and close listeners read them to dismiss the current dialog and reset
 * the icon's spoken label. Contact data comes either from the caller or from
 * SDKConfigurator.getContactInfoResponse().
 */
package com.belremex.sdk.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.PhoneCallListener;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the dialog fields below hold process-wide state and only one menu
 * dialog is tracked at a time.
 */
public class Utility {

    /**
     * Most recent menu dialog; each five-argument showAdjsuterInfo call replaces it, and every
     * menu's touch and close listeners dismiss whatever this holds when they fire.
     */
    public static AlertDialog showMenuDialog;
    /**
     * Content view of showMenuDialog; the listeners set it to GONE just before dismissing the
     * dialog.
     */
    public static View menuDialogView;
    /**
     * Set only by the four-argument showAdjsuterInfo overload; on close it receives the collapsed
     * description when the base view has no action_show child, and it keeps its value across later
     * calls that don't set it.
     */
    private static View menuViewImage;
    /**
     * Used by the logout and close listeners to record exceptions they swallow.
     */
    private static SDKLogger log = SDKLoggerFactory.getLogger();
    private static final String TAG = "Utility";

    /**
     * Bold Font
     */
    private static Typeface mBoldFontTypeface;

    /**
     * Regular Font
     */
    private static Typeface mRegularFontTypeface;
    /**
     * Set to true by focusChangeMethod; nothing in this class sets it back to false, so once true
     * that method dismisses a showing dialog on every later call.
     */
    private static boolean isLogOutOptionPresent = false;

    /**
     * Loads the font at the asset path named by R.string.bold_font_path on first use and caches
     * it. If loading throws, Typeface.DEFAULT is cached instead, so a missing asset is not retried
     * on later calls; the Context is only needed until the field is set.
     */
    public static Typeface getBoldTypeface(Context aContext) {
        if (mBoldFontTypeface == null) {
            try {
                mBoldFontTypeface = Typeface.createFromAsset(aContext.getAssets(), aContext.getString(R.string.bold_font_path));
            } catch (Exception ex) {
                // Create default font if exception occurs
                if (mBoldFontTypeface == null) {
                    mBoldFontTypeface = Typeface.DEFAULT;
                }
            }
        }
        return mBoldFontTypeface;
    }

    /**
     * get regular font from assets folder
     *
     * @param aContext
     * @return mRegularFontTypeface
     */
    public static Typeface getRegularTypeface(Context aContext) {
        // Same lazy caching as getBoldTypeface, using R.string.regular_font_path, with
        // Typeface.DEFAULT cached on any failure.
        if (mRegularFontTypeface == null) {
            try {
                mRegularFontTypeface = Typeface.createFromAsset(aContext.getAssets(),
                        aContext.getString(R.string.regular_font_path));
            } catch (Exception ex) {
                // Create default font if exception occurs
                if (mRegularFontTypeface == null) {
                    mRegularFontTypeface = Typeface.DEFAULT;
                }
            }
        }
        return mRegularFontTypeface;
    }

    // set statusBar color
    public static void setStatusBarColor(Activity aActivity) {
        // Does nothing below API 21. Clearing the translucent flag and adding the
        // draws-system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = aActivity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(aActivity.getResources().getColor(R.color.statusbar_color));

            // When the light_status_bar resource is true, API 23+ switches the status bar icons to
            // dark. On API 21–22, where that flag isn't available, the bar colour is replaced with
            // black so the default light icons stay readable.
            if (aActivity.getResources().getBoolean(R.bool.light_status_bar)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // ORing into the current flags keeps any other system UI flags already set on
                    // the decor view.
                    int flags = window.getDecorView().getSystemUiVisibility();
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(flags);
                } else {
                    window.setStatusBarColor(aActivity.getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Uses the globally configured contact info and passes no view image, so menuViewImage keeps
     * whatever value it already had.
     */
    public static void showAdjsuterInfo(Activity aActivity, View view, boolean showLogout) {
        ContactInfoResponse contactInfoResponse = SDKConfigurator.getContactInfoResponse();
        showAdjsuterInfo(contactInfoResponse, aActivity, view, showLogout);
    }

    /**
     * Builds and shows the dialog from the given contact info, with no view image.
     */
    public static void showAdjsuterInfo(final ContactInfoResponse contactInfoResponse, final Activity aActivity, View view, boolean showLogout) {

        showAdjsuterInfo(contactInfoResponse, aActivity, view, showLogout, null);
    }


    public static void showAdjsuterInfo(Activity aActivity, View view, boolean showLogout, View viewImage) {
        menuViewImage = new View(aActivity);
        // Stores the caller's icon so the close and touch listeners can reset its description when
        // the anchor view has no action_show child.
        menuViewImage = viewImage;

        ContactInfoResponse contactInfoResponse = SDKConfigurator.getContactInfoResponse();
        showAdjsuterInfo(contactInfoResponse, aActivity, view, showLogout, viewImage);
    }


    /**
     * Builds the menu view and the dialog and stores both in the static fields before showing, so
     * the menu's own listeners can find and dismiss this dialog. The anchor view must be non-null
     * because its bottom edge sets the vertical offset.
     */
    public static void showAdjsuterInfo(final ContactInfoResponse contactInfoResponse, final Activity aActivity, View view, boolean showLogout, View viewImage) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(aActivity, R.style.AdjusterInfoDialogTheme);
        LayoutInflater inflater = aActivity.getLayoutInflater();
        menuDialogView = getAdjusterMenuView(contactInfoResponse, aActivity, showLogout, inflater, view);
        mBuilder.setView(menuDialogView);
        showMenuDialog = mBuilder.create();
        // Called before show(), because window features cannot be requested once the dialog's
        // content is installed.
        showMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes so that only gravity, y, width and height
        // change and the theme's other settings stay in place.
        layoutParams.copyFrom(showMenuDialog.getWindow().getAttributes());
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        Rect dialogBounds = new Rect();
        // The top of the visible display frame equals the status bar height in pixels, since the
        // visible area starts below the bar.
        aActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(dialogBounds);
        int statusBarHeight = dialogBounds.top;

        // With TOP gravity, y is the distance from the top of the screen. For example, a 63 px
        // status bar and an anchor bottom of 147 give y = 210. getBottom() is measured within the
        // anchor's parent, so the dialog lands just under the anchor when that parent starts at
        // the top of the content area.
        layoutParams.y = view.getBottom() + statusBarHeight;
        // Wrap-content width and height make the window fit the menu rather than fill the screen.
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        showMenuDialog.getWindow().setAttributes(layoutParams);
        showMenuDialog.show();
    }


    /**
     * Same as the six-argument version, but reads the contact info from SDKConfigurator.
     */
    public static View getAdjusterMenuView(Activity aActivity, boolean showLogout, LayoutInflater inflater, View view) {
        ContactInfoResponse contactInfoResponse = SDKConfigurator.getContactInfoResponse();
        return getAdjusterMenuView(contactInfoResponse, aActivity, showLogout, inflater, view);
    }

    /**
     * When contactInfoResponse is null, returns the bare inflated layout with no data and no
     * listeners. Otherwise each row is filled from the adjuster's fields, and a row is hidden
     * together with its divider when its value is blank. Accessibility descriptions are set and
     * click, touch and close listeners are wired, all capturing the activity, the contact info and
     * baseView.
     */
    public static View getAdjusterMenuView(final ContactInfoResponse contactInfoResponse, final Activity aActivity, boolean showLogout, LayoutInflater inflater, final View baseView) {
        // Inflated without a parent, so the root's XML layout params are ignored and the dialog
        // window controls sizing.
        View adjusterMenuView = inflater.inflate(R.layout.adjuster_action_menu_list_item, null);

        // adjuster_action_menu_list_item.xml elements initialization
        if (contactInfoResponse != null) {
            LinearLayout overallLayout = adjusterMenuView.findViewById(R.id.overallLayout);
            LinearLayout adjusterLayout = adjusterMenuView.findViewById(R.id.adjusterLayout);
            Log.i("adjusterLayout :: ", ": :" + adjusterLayout.getChildCount());
            // TextView
            final TextView typeTv = adjusterMenuView.findViewById(R.id.adjuster_type_tv);
            final TextView nameTv = adjusterMenuView.findViewById(R.id.adjuster_name);
            final TextView phoneTv = adjusterMenuView.findViewById(R.id.phone_num_text);

            LinearLayout officePhoneLayout = adjusterMenuView.findViewById(R.id.office_phone_ll);
            LinearLayout emailLayout = adjusterMenuView.findViewById(R.id.adjuster_email_info);
            LinearLayout infoLayout = adjusterMenuView.findViewById(R.id.adjuster_info_ll);

            LinearLayout claimNumberLayout = adjusterMenuView.findViewById(R.id.claim_info_ll);

            // Puts focus on the claim row first, when the layout has one.
            if (claimNumberLayout != null) {
                claimNumberLayout.requestFocus();
            }

            final TextView claimTV = adjusterMenuView.findViewById(R.id.claim_num_text);
            final TextView emailTv = adjusterMenuView.findViewById(R.id.email_id_text);

            LinearLayout logoutLayout = adjusterMenuView.findViewById(R.id.logout_ll);
            final LinearLayout closeLayout = adjusterMenuView.findViewById(R.id.closeMenuLayout);

            if (aActivity != null) {
                // Gives the logout row a spoken label; this is set even when the row is hidden
                // just below.
                logoutLayout.setContentDescription(aActivity.getResources().getString(R.string.sign_out_button));
            }

            // Hiding the row keeps its click listener from ever firing when logout isn't offered.
            if (!showLogout) {
                logoutLayout.setVisibility(View.GONE);
            }

            if (contactInfoResponse.getAdjuster() != null) {

                // A null or whitespace-only claim reference hides the claim row and its divider.
                if (isStringEmpty(contactInfoResponse.getAdjuster().getCustClmRefID())) {
                    adjusterMenuView.findViewById(R.id.claim_info_ll).setVisibility(View.GONE);
                    adjusterMenuView.findViewById(R.id.claim_info_divider).setVisibility(View.GONE);
                } else {

                    // runOnUiThread runs the block at once when already on the UI thread,
                    // otherwise it queues the block. The description reads the text back after it
                    // is set, giving "Claim Number" followed directly by the trimmed ID with no
                    // space.
                    aActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            claimTV.setText(contactInfoResponse.getAdjuster().getCustClmRefID().trim());
                            Log.i("claim number", " " + claimTV.getText().toString());
                            claimNumberLayout.setContentDescription("Claim Number" + claimTV.getText().toString());
                        }
                    });
                }

                // Both the type and name branches write infoLayout's description, and the name
                // branch runs second. With both present the name wins; with only a type the
                // description stays "Contact" plus the type.
                if (isStringEmpty(contactInfoResponse.getAdjuster().getUserType())) {
                    typeTv.setVisibility(View.GONE);
                } else {
                    typeTv.setText(contactInfoResponse.getAdjuster().getUserType().trim());
                    infoLayout.setContentDescription("Contact" + typeTv.getText().toString());

                }
                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientName())) {
                    adjusterMenuView.findViewById(R.id.adjuster_info_ll).setVisibility(View.GONE);
                    adjusterMenuView.findViewById(R.id.name_divider).setVisibility(View.GONE);
                } else {
                    nameTv.setText(contactInfoResponse.getAdjuster().getRecipientName().trim());
                    infoLayout.setContentDescription("Contact" + nameTv.getText().toString());

                }

                // The phone row is hidden only when both the adjuster phone and the
                // generic_phone_number resource are blank; otherwise the adjuster phone is
                // preferred and the generic number is the fallback.
                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientPhone()) && isStringEmpty(aActivity.getResources().getString(R.string.generic_phone_number))) {
                    adjusterMenuView.findViewById(R.id.office_phone_ll).setVisibility(View.GONE);
                    adjusterMenuView.findViewById(R.id.phone_divider).setVisibility(View.GONE);
                } else {
                    String recepientPhone = contactInfoResponse.getAdjuster().getRecipientPhone();
                    String phone = !isStringEmpty(recepientPhone) ? recepientPhone : aActivity.getResources().getString(R.string.generic_phone_number);
                    // The display keeps the extension: "555.123.4567 x89" shows as
                    // "(555)123-4567x89".
                    phoneTv.setText(getFormattedPhoneNumber(phone, true));
                    officePhoneLayout.setContentDescription(aActivity.getResources().getString(R.string.office_phone_button) + "Contact" + phoneTv.getText().toString());

                }

                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientEmailAddress())) {
                    emailLayout.setVisibility(View.GONE);
                    adjusterMenuView.findViewById(R.id.email_divider).setVisibility(View.GONE);
                } else {
                    emailTv.setText(contactInfoResponse.getAdjuster().getRecipientEmailAddress().trim());
                    emailLayout.setContentDescription("Email" + emailTv.getText().toString());
                    // Sends an accessibility-focus event for the email row so accessibility
                    // services are told about it.
                    emailLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

                }
            } else {
                // With no adjuster, the name, phone and email rows and their dividers are hidden.
                // This also means the phone and email listeners, which read getAdjuster(), cannot
                // be triggered.
                adjusterMenuView.findViewById(R.id.adjuster_info_ll).setVisibility(View.GONE);
                adjusterMenuView.findViewById(R.id.name_divider).setVisibility(View.GONE);
                adjusterMenuView.findViewById(R.id.office_phone_ll).setVisibility(View.GONE);
                adjusterMenuView.findViewById(R.id.phone_divider).setVisibility(View.GONE);
                adjusterMenuView.findViewById(R.id.adjuster_email_info).setVisibility(View.GONE);
                adjusterMenuView.findViewById(R.id.email_divider).setVisibility(View.GONE);

            }

            // Opens a mail chooser addressed to the adjuster, via the ContactInfoResponse overload
            // of sendEmail.
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(aActivity, contactInfoResponse);
                }
            });
            // Any touch event this listener receives on the outer layout dismisses whichever
            // dialog showMenuDialog holds, then resets the collapsed label on the anchor's
            // action_show view or, failing that, on menuViewImage.
            overallLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (showMenuDialog != null) {
                        if (showMenuDialog.isShowing()) {
                            menuDialogView.setVisibility(View.GONE);
                            showMenuDialog.dismiss();
                            // Menu closed: reset the menu icon description
                            if (baseView != null && baseView.findViewById(R.id.action_show) != null) {
                                baseView.findViewById(R.id.action_show).setContentDescription(
                                        aActivity != null ? aActivity.getResources().getString(R.string.menu_collapse_selected) : null);
                            } else {
                                if (menuViewImage != null) {
                                    menuViewImage.setContentDescription(
                                            aActivity != null ? aActivity.getResources().getString(R.string.menu_collapse_selected) : null);
                                }
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the layout's normal touch
                    // handling still runs after the dismissal.
                    return false;
                }
            });
            // Dials the adjuster's number when it is non-blank and longer than one character after
            // trimming, formatted without its extension. Otherwise it dials the generic resource
            // number as written. For example, "(555) 123-4567 x89" dials "(555)123-4567".
            officePhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String DEFAULT_PHONE = aActivity.getString(R.string.generic_phone_number);
                    String phoneNumber;
                    if (!isStringEmpty(contactInfoResponse.getAdjuster().getRecipientPhone()) && contactInfoResponse.getAdjuster().getRecipientPhone().trim().length() > 1) {
                        phoneNumber = (getFormattedPhoneNumber(contactInfoResponse.getAdjuster().getRecipientPhone().trim(), false));
                    } else {
                        phoneNumber = DEFAULT_PHONE;
                    }
                    call(aActivity, phoneNumber);
                }
            });
            // An activity that implements OnLogout handles logout itself; otherwise the configured
            // logout handler is used if there is one. Exceptions are logged and swallowed, and the
            // dialog is not dismissed here.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (aActivity instanceof OnLogout) {
                            ((OnLogout) aActivity).onCalledLogout(aActivity);
                        } else {
                            if (SDKConfigurator.getLogoutHandler() != null) {
                                SDKConfigurator.getLogoutHandler().logout(aActivity);
                            }
                        }
                    } catch (Exception e) {
                        log.e(TAG, "onClick: ", e);
                    }
                }
            });
            // Same dismissal and label reset as the outer-layout touch listener, but wrapped so
            // any exception is only logged.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showMenuDialog != null) {
                            if (showMenuDialog.isShowing()) {
                                menuDialogView.setVisibility(View.GONE);
                                showMenuDialog.dismiss();
                                // Menu closed: reset the menu icon description
                                if (baseView != null && baseView.findViewById(R.id.action_show) != null) {
                                    baseView.findViewById(R.id.action_show).setContentDescription(
                                            aActivity != null ? aActivity.getResources().getString(R.string.menu_collapse_selected) : null);
                                } else {
                                    if (menuViewImage != null) {
                                        menuViewImage.setContentDescription(
                                                aActivity != null ? aActivity.getResources().getString(R.string.menu_collapse_selected) : null);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.e(TAG, "onClick: ", e);
                    }
                }
            });
        }
        return adjusterMenuView;
    }

    /**
     * Compares each child's content description with the logout row's description. String.valueOf
     * turns a null description into "null", so two nulls match, and matches() treats the logout
     * description as a regular expression. A match with logout shown links right-focus to the
     * logout row; any other case sets the flag, and the flag dismisses a showing dialog.
     */
    private static void focusChangeMethod(LinearLayout adjusterLayout, LinearLayout logoutLayout, boolean showLogout) {
        for (int i = 0; i < adjusterLayout.getChildCount(); i++) {
            if ((String.valueOf(adjusterLayout.getChildAt(i).getContentDescription())).matches(String.valueOf(logoutLayout.getContentDescription()))) {
                if (showLogout) {
                    adjusterLayout.getChildAt(i).setNextFocusRightId(R.id.logout_ll);
                } else {
                    isLogOutOptionPresent = true;
                }
            } else {
                isLogOutOptionPresent = true;
            }
        }
        if (isLogOutOptionPresent) {
            if (showMenuDialog != null) {
                if (showMenuDialog.isShowing()) {
                    menuDialogView.setVisibility(View.GONE);
                    showMenuDialog.dismiss();
                }
            }
        }
    }


    // To get statusBar Height
    public static int getStatusBarHeight(Context aContext) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is absent, so the method returns 0 in
        // that case.
        int resourceId = aContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = aContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Requires getAdjuster() and getOwner() to be non-null. The subject is the email_subject
     * string, a space, then the owner's claim reference. A CC to generic_email_id is added only
     * when enable_cc_email trims and lowercases to "true".
     */
    public static void sendEmail(Context context, ContactInfoResponse contactInfoResponse) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{contactInfoResponse.getAdjuster().getRecipientEmailAddress()});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject) + " " + contactInfoResponse.getOwner().getCustClmRefID());
        if (context.getString(R.string.enable_cc_email).trim().toLowerCase().equals("true")) {
            i.putExtra(Intent.EXTRA_CC, new String[]{context.getString(R.string.generic_email_id)});
        }
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, "Send Mail Using :"));
    }

    /**
     * Only a lowercase 'x' after the first character starts an extension, and the extension keeps
     * only its digits. The main part is reduced to digits and shown as "(AAA)BBB-CCCC" only when
     * exactly 10 remain; otherwise the bare digits are returned, so "+1 555 123 4567" gives
     * "15551234567". An uppercase "X" is not split, so its digits merge into the main number. A
     * null addExtension throws when unboxed.
     */
    public static String getFormattedPhoneNumber(String phoneNoToFormat, Boolean addExtension) {
        String ext = null;
        String formattedPhoneNo = null;

        int extenNoIndex = phoneNoToFormat.indexOf('x');
        if (extenNoIndex > 0) {
            String extenNo = phoneNoToFormat.substring(extenNoIndex, phoneNoToFormat.length()).replaceAll("[^0-9]", "");
            if (extenNo != null) {
                ext = extenNo;
            }
            formattedPhoneNo = phoneNoToFormat.substring(0, extenNoIndex);
        } else {
            formattedPhoneNo = phoneNoToFormat;
        }
        formattedPhoneNo = formattedPhoneNo.replaceAll("[^0-9]", "");
        if (formattedPhoneNo.length() == 10) {
            formattedPhoneNo = String.format("(%s)%s-%s", formattedPhoneNo.substring(0, 3), formattedPhoneNo.substring(3, 6), formattedPhoneNo.substring(6));
        }
        // An "x" followed by no digits yields a blank extension, so nothing is appended.
        if (addExtension && !isStringEmpty(ext)) {
            formattedPhoneNo += 'x' + ext;
        }
        return formattedPhoneNo;
    }


    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Same lookup as getStatusBarHeight, for the navigation bar; returns 0 when the dimension
        // is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }


    /**
     * To call a phone number
     *
     * @param context
     * @param phNumber
     */
    public static void call(Activity context, String phNumber) {
        // Call monitoring starts only when the CALL_PHONE permission is already held; ACTION_CALL
        // then dials at once. The number is appended to "tel:" as given. Without permission, only
        // a permission request is made, and nothing here places the call once permission is
        // granted.
        PhoneCallListener phoneListener = new PhoneCallListener(context);
        Uri call = Uri.parse("tel:" + phNumber);
        if (isCallPhonePermissionEnabled(context)) {
            phoneListener.monitorCall();
            Intent callIntent = new Intent(Intent.ACTION_CALL, call);
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(callIntent);
        } else {
            requestPermissionCall(context);
        }
    }

    public static boolean isCallPhonePermissionEnabled(Context context) {
        // True only when CALL_PHONE is currently granted to the app.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Asks in one request for whichever of storage-write and call permissions are missing, using
     * request code 1. Returns false when a request was issued, because the result arrives later
     * through the activity's callback, and true when both are already granted. The context must be
     * an Activity or the cast fails.
     */
    public static boolean requestPermissionStorageAndCall(Context context) {
        int storagePermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int callPermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Uses the same request code 1 as requestPermissionStorageAndCall, so a result handler cannot
     * tell the two requests apart by code; the context must be an Activity.
     */
    public static void requestPermissionCall(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        }
    }

    /**
     * Has no extension handling: "555-123-4567 x89" becomes the 12 digits "555123456789" and is
     * left unformatted.
     */
    public static String getFormattedPhoneNumber(String phoneNoToFormat) {
        String formattedPhoneNo = phoneNoToFormat.replaceAll("[^0-9]", "");
        if (formattedPhoneNo.length() == 10) {
            formattedPhoneNo = String.format("(%s)%s-%s", formattedPhoneNo.substring(0, 3), formattedPhoneNo.substring(3, 6), formattedPhoneNo.substring(6));
        }
        return formattedPhoneNo;
    }

    public static void sendEmail(Context context, String emailId) {
        // SENDTO with a bare mailto: URI restricts the chooser to email apps; the address goes in
        // EXTRA_EMAIL.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        context.startActivity(Intent.createChooser(email, "Send Email"));
    }


    public static boolean isAdjusterInfoEnabled(Context context) {
        // Compares case-insensitively after trimming, so " TRUE " enables the menu while "yes"
        // does not.
        if (context.getString(R.string.enable_adjuster_info).toLowerCase().trim().equals("true")) {
            return true;
        }
        return false;
    }

    public static void addAdjusterMenu(Context context, Activity activity, View view, boolean isLogoutEnabled) {
        // Does nothing when no contact info is configured.
        if (SDKConfigurator.getContactInfoResponse() != null) {
            addAdjusterMenu(SDKConfigurator.getContactInfoResponse(), activity, view, isLogoutEnabled);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the UI thread. The menu is added on a later turn of that thread's message
     * queue.
     */
    public static void addAdjusterMenu(ContactInfoResponse contactInfoResponse, final Activity activity, final View view, final boolean isLogoutEnabled) {
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if (contactInfoResponse != null) {
                    addAdjusterHamburgerMenu(contactInfoResponse, activity, view, isLogoutEnabled);
                }
            }
        });
    }


    /**
     * method used to add adjuster info menu using the configured contact info
     *
     * @param aActivity
     * @param view
     * @param showLogout
     */
    public static void addAdjusterHamburgerMenu(Activity aActivity, View view, boolean showLogout) {
        ContactInfoResponse contactInfoResponse = SDKConfigurator.getContactInfoResponse();
        addAdjusterHamburgerMenu(contactInfoResponse, aActivity, view, showLogout);
    }


    /**
     * Method used to add hamburger menu to toolbar
     *
     * @param contactInfoResponse
     * @param activity
     * @param toolbar
     * @param showLogout
     */
    public static void addAdjusterHamburgerMenu(final ContactInfoResponse contactInfoResponse, final Activity activity, final View toolbar, final boolean showLogout) {

        // SRC_IN keeps the icon's alpha shape and replaces its colours with
        // adjuster_info_icon_color.
        final ImageView menuView = new ImageView(activity);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_action_menu);
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.adjuster_info_icon_color), PorterDuff.Mode.SRC_IN));
        menuView.setImageDrawable(drawable);
        menuView.setContentDescription(activity.getResources().getString(R.string.menu_collapse_selected));
        menuView.setFocusable(true);
        // These minimums are in pixels, not density-independent units.
        menuView.setMinimumHeight(44);
        menuView.setMinimumWidth(44);
        menuView.setClickable(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        menuView.setLayoutParams(layoutParams);

        // A tap sets the expanded label, waits 200 ms, and shows a new dialog anchored at the
        // toolbar, which replaces showMenuDialog. About 100 ms later the label returns to
        // collapsed. This icon is not stored in menuViewImage, so the close listeners can only
        // reset the toolbar's action_show view.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                menuView.setContentDescription(activity.getResources().getString(R.string.menu_expand_selected));
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showAdjsuterInfo(contactInfoResponse, activity, toolbar, showLogout);
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                menuView.setContentDescription(activity.getResources().getString(R.string.menu_collapse_selected));
                            }
                        }, 100);

                    }
                }, 200);
            }
        });
        // The icon is attached only when the toolbar has an additional_icons container; each call
        // adds another icon.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toolbar != null && toolbar.findViewById(R.id.additional_icons) != null) {
                    LinearLayout additionalButtonLayout = toolbar.findViewById(R.id.additional_icons);
                    additionalButtonLayout.addView(menuView);
                }
            }
        });

    }

    /**
     * if given value is empty or not
     *
     * @param aString
     * @return
     */
    public static boolean isStringEmpty(String aString) {
        // Whitespace-only counts as empty, so "  " returns true, as does null.
        return aString == null || "".equals(aString.trim());
    }

    // Remove spaces, hyphens and "Angle", and expand "Pass." to "Passenger"
    public static String removeExtraSymbol(String str) {
        // Spaces go first, so expanded words join up: "Pass. Side" becomes "PassengerSide", and
        // "Front - Angle" becomes "Front". All matches are case-sensitive.
        return str.replace(" ", "").replace("-", "").replace("Angle", "").replace("Pass.", "Passenger");
    }

}
