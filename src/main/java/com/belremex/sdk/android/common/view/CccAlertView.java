/*
 * Shows an alert banner whose background, icon and text colors follow one of three types: failure,
 * success or warning. Only the attribute-set constructor does the setup. It inflates the banner
 * layout into this view, reads the title, description, hideClose and type attributes, styles the
 * children and wires the close button to hide(). The other two constructors only call super and
 * assign none of the child fields. Afterwards, setAlert or setAlertType restyle the banner at run
 * time, and show and hide slide it in and out.
 */
package com.belremex.sdk.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belremex.sdk.android.common.R;

public class CccAlertView extends LinearLayoutCompat {

    public enum CccAlertType {
        FAILURE(0),
        SUCCESS(1),
        WARNING(2);

        int type;

        CccAlertType(int type) {
            this.type = type;
        }

        /**
         * The int comes from the XML type attribute; any value other than 0 or 1 maps to WARNING,
         * so 5 or -1 both give WARNING.
         */
        static CccAlertType getType(int value) {
            switch (value) {
                case 0:
                    return FAILURE;
                case 1:
                    return SUCCESS;
                default:
                    return WARNING;
            }
        }
    }

    /**
     * Color resource ids for each type, handed by the style methods to setViewStyles as
     * background, icon tint and text color.
     */
    private int iconSuccessColorResource = R.color.alertIconSuccess;
    private int textSuccessColorResource = R.color.alertTextSuccess;
    private int backgroundSuccessColorResource = R.color.alertBackgroundSuccess;

    private int iconFailureColorResource = R.color.alertIconFailure;
    private int textFailureColorResource = R.color.alertTextFailure;
    private int backgroundFailureColorResource = R.color.alertBackgroundFailure;

    private int iconWarningColorResource = R.color.alertIconWarning;
    private int textWarningColorResource = R.color.alertTextWarning;
    private int backgroundWarningColorResource = R.color.alertBackgroundWarning;

    private CccAlertType cccAlertType;
    /**
     * inflate with a non-null parent attaches the layout and returns that parent, so this is this
     * view itself; show and hide therefore toggle the whole banner.
     */
    private View view;
    private String title;
    private String description;
    private boolean hideClose;

    private TextView descriptionTextView;
    private TextView titleTextView;
    private ImageView icon;
    private View closeButton;

    public CccAlertView(Context context) {
        super(context);
    }

    public CccAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CccAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(HORIZONTAL);
        // Starts hidden until show() is called, unless hideClose makes it visible below.
        this.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.view_ccc_alert_view, this);

        // Default style attribute and resource are 0, so values come only from the XML attributes
        // and the theme.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CccAlertView,
                0, 0);
        try {
            title = attributes.getString(R.styleable.CccAlertView_title);
            description = attributes.getString(R.styleable.CccAlertView_description);
            hideClose = attributes.getBoolean(R.styleable.CccAlertView_hideClose, false);
            // Without a type attribute the default 0 selects FAILURE.
            cccAlertType = CccAlertType.getType(attributes.getInt(R.styleable.CccAlertView_type, 0));
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if a read throws.
            attributes.recycle();
        }

        descriptionTextView = findViewById(R.id.error_desc_textview);
        titleTextView = view.findViewById(R.id.error_title_textview);
        icon = view.findViewById(R.id.alert_icon_imageview);

        // Must come after the icon and both text views are found, because styling sets the icon
        // image, tints it and colors both texts.
        setAlertType(this.cccAlertType);

        // Without a title attribute the title view is hidden; setAlert makes it visible again when
        // given a non-empty title.
        if (title != null) {
            titleTextView.setText(title);
        } else {
            TextView title = findViewById(R.id.error_title_textview);
            title.setVisibility(View.GONE);
        }

        if (description != null) {
            TextView desc = view.findViewById(R.id.error_desc_textview);
            desc.setText(description);
        }

        closeButton = view.findViewById(R.id.close_button);
        // An alert that can't be closed is shown at once, since there is no close action to manage
        // its visibility.
        if (hideClose) {
            this.hideCloseButton();
            this.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        slideDown();
    }

    public void hide() {
        slideUp();
    }

    protected void slideUp() {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
        view.setVisibility(GONE);
    }

    /**
     * Visibility is set before the animation starts, so the slide-down is drawn on a visible view.
     */
    protected void slideDown() {
        view.setVisibility(VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    public void hideCloseButton() {
        // INVISIBLE keeps the button's space in the row, so the text layout does not shift.
        closeButton.setVisibility(View.INVISIBLE);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    private void setSuccessStyle() {
        this.setViewStyles(backgroundSuccessColorResource, iconSuccessColorResource, R.drawable.submitted_black, textSuccessColorResource);
    }

    /**
     * Failure and warning share the same icon and differ only in their colors; success uses its
     * own icon.
     */
    private void setFailureStyle() {
        this.setViewStyles(backgroundFailureColorResource, iconFailureColorResource, R.drawable.icon_warning_black, textFailureColorResource);
    }

    private void setWarningStyle() {
        this.setViewStyles(backgroundWarningColorResource, iconWarningColorResource, R.drawable.icon_warning_black, textWarningColorResource);
    }

    /**
     * The image is set before tinting, because setIconColor tints whatever drawable the ImageView
     * holds at that moment.
     */
    private void setViewStyles(int background, int iconStyle, int iconResource, int textStyle) {
        this.view.setBackgroundColor(getResources().getColor(background));
        this.icon.setImageResource(iconResource);
        this.setIconColor(iconStyle);
        this.setTextColor(textStyle);
    }

    /**
     * Sets color for alert title and description
     */
    public void setTextColor(int resourceId) {
        titleTextView.setTextColor(ContextCompat.getColor(this.getContext(), resourceId));
        descriptionTextView.setTextColor(ContextCompat.getColor(this.getContext(), resourceId));
    }

    /**
     * Sets color for alert icon
     */
    public void setIconColor(int resourceId) {
        // Tints only the current drawable, so any later image change that should keep this color
        // needs another call.
        Drawable drawable = this.icon.getDrawable();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this.getContext(), resourceId));
    }

    /**
     * Sets alert icon
     */
    public void setIcon(int icon){
        this.icon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), icon));
    }
    /**
     * Sets style for alert view (set of colors for background, text color and icon)
     * Preset styles:
     * - WARNING
     * - SUCCESS
     * - FAILURE
     */
    public void setAlertType(CccAlertType style) {

        // style must be non-null, since switching on a null enum throws NullPointerException.
        switch (style) {
            case SUCCESS:
                this.setSuccessStyle();
                break;
            case FAILURE:
                this.setFailureStyle();
                break;
            case WARNING:
                this.setWarningStyle();
                break;
            default:
                break;
        }
    }

    /**
     * Overloading method. Sets alert style, title and description
     */
    public void setAlert(CccAlertType style, String title, String message) {
        // Passing null leaves the close button's visibility as it was.
        this.setAlert(style, title, message, null);
    }

    /**
     * Overloading method. Sets alert style, title and description, and close button visibility
     * when closeButtonVisible is not null
     */
    public void setAlert(CccAlertType style, String title, String message, Boolean closeButtonVisible) {
        this.setAlertType(style);
        // A null or empty title leaves the previous title text and its visibility unchanged.
        if (title != null && !"".equals(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
        // A null or empty message keeps the previous description.
        if (message != null && !"".equals(message)) {
            descriptionTextView.setText(message);
        }
        // Only an explicit true or false changes the button; null leaves it as it was.
        if (closeButtonVisible != null) {
            if (closeButtonVisible) {
                this.showCloseButton();
            } else {
                this.hideCloseButton();
            }
        }
    }
}
