/*
 * A vertical card that inflates a header row into itself and hides or shows every child after that
 * header when the header or its button is clicked. The collapsed flag is the shared state.
 * toggleExpandCollapse sets child visibility, swaps the button icon and, a moment later, rebuilds
 * the header's spoken description from the current icon and title. onViewAdded hides children that
 * are added while the card is collapsed. XML attributes supply the title, whether the button is
 * shown, and the starting state.
 */
package com.belremex.qebase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

public class CollapsibleCardLayout extends LinearLayoutCompat {

    private static final String TAG = CollapsibleCardLayout.class.getSimpleName();
    /**
     * Header row that takes the click for toggling, receives focus as the card is built, and holds
     * the spoken description.
     */
    private RelativeLayout collapsible_card_layout_header;
    /**
     * Holds the value returned by inflate with attachToRoot true, which is this layout itself, so
     * its child 0 is the header and later children are the content.
     */
    private ViewGroup parentView;
    private SDKLogger log = SDKLoggerFactory.getLogger();
    private boolean isTouched=false;

    /**
     * True while content children are hidden; it starts false, so content stays visible until an
     * attribute or a call collapses it.
     */
    private boolean collapsed;
    private boolean expandCollapseEnabled;
    private ImageView expandCollapseButton;

    public CollapsibleCardLayout(Context context) {
        super(context);

        init();
    }

    public CollapsibleCardLayout(Context context, AttributeSet attrs) {
        super(context,attrs);

        // init must run first, because attribute parsing uses the header, button and title views
        // that init looks up.
        init();
        parseHeaderTitleFromAttr(context, attrs);
    }

    public CollapsibleCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        init();
        parseHeaderTitleFromAttr(context, attrs);
    }
    private void init() {
        setOrientation(VERTICAL);

        // Inflating into this layout with attach set to true makes the header the first child,
        // which is why toggling starts at index 1.
        parentView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.view_collapsible_header_view, this, true);

        expandCollapseButton = findViewById(R.id.expand_collapse_button);

        collapsible_card_layout_header=findViewById(R.id.collapsible_card_layout_header);

        collapsible_card_layout_header.setFocusable(true);
        collapsible_card_layout_header.setFocusableInTouchMode(true);
        // Focus goes to the header as soon as the card is built, and accessibility services are
        // told it was focused.
        collapsible_card_layout_header.requestFocus();
        collapsible_card_layout_header.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        collapsible_card_layout_header.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);


        // The button and the header both call the same toggle, so a click on either one flips the
        // state.
        expandCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleExpandCollapse();
            }
        });

        collapsible_card_layout_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleExpandCollapse();

            }
        });

    }


    private void parseHeaderTitleFromAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CollapsibleCardLayout, 0, 0);

        String headerTitle;
        boolean enableExpandCollapse;
        boolean collapse;

        try {

            headerTitle = typedArray.getString(R.styleable.CollapsibleCardLayout_headerTitle);

            // If these attributes are absent, the button defaults to enabled and the card defaults
            // to expanded.
            enableExpandCollapse = typedArray.getBoolean(R.styleable.CollapsibleCardLayout_enableExpandCollapse,true);

            collapse=typedArray.getBoolean(R.styleable.CollapsibleCardLayout_collapse,false);

        } finally {
            typedArray.recycle();
        }

        // Stored before setTitle because the content descriptions are built from this field;
        // setTitle also stores it.
        title=headerTitle;

        setTitle(headerTitle);

        // With toggling disabled, only the button is hidden and the collapse attribute is not
        // applied; the header's click listener from init stays active.
        if(!enableExpandCollapse){
            expandCollapseButton.setVisibility(GONE);
        }
        else{
            // For collapse=true, this hides each content child present now and sets the flag, so
            // children inflated afterwards are hidden by onViewAdded.
            toggleExpandCollapse(collapse);
        }


    }
    /**
     * Stays "" for the one-argument constructor, which skips attribute parsing, until setTitle is called.
     */
    String title="";

    public void setTitle(String title){

        this.title = title;
        TextView headerTitleTextView = parentView.findViewById(R.id.summary_video_container_heading);
        headerTitleTextView.setText(title);

        // Marks the title text as a heading for accessibility services; each call installs a new
        // delegate in place of the previous one.
        ViewCompat.setAccessibilityDelegate(headerTitleTextView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

    public void toggleExpandCollapse() {
        // Flips the stored state: when collapsed is true, this calls toggleExpandCollapse(false)
        // and the card expands.
        toggleExpandCollapse(!collapsed);
    }

    public void toggleExpandCollapse(boolean collapse) {
        // Child 0 is the header; only the content below it is shown or hidden
        for (int child = 1; child < parentView.getChildCount(); child++) {
            parentView.getChildAt(child).setVisibility(collapse ? GONE : VISIBLE);
        }

        // The flag changes only after the existing children are updated, and onViewAdded reads it
        // for any child added later.
        collapsed = collapse;
        if (collapse) {
            expandCollapseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_add));

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The update runs 15 ms later and reads whatever drawable the button
            // holds at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateContentDescription(expandCollapseButton.getDrawable());
                }
            }, 15);

        }
        else {
            expandCollapseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_remove));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateContentDescription(expandCollapseButton.getDrawable());
                }
            }, 15);


        }

    }
    /**
     * Picks the text by comparing the drawable's constant state with one from a freshly loaded
     * ic_add; drawables from the same cached resource share that state, so ic_add gives the first
     * text and any other icon gives the second.
     */
    private void updateContentDescription(Drawable drawable){

        TextView header=parentView.findViewById(R.id.summary_video_container_heading);

        if(drawable.getConstantState()==ContextCompat.getDrawable(getContext(), R.drawable.ic_add).getConstantState()){

            // Plain concatenation with no spaces: for the title "Photos", this gives
            // "CollapsePhotosSection Selected".
            collapsible_card_layout_header.setContentDescription("Collapse"+title+"Section Selected");

            collapsible_card_layout_header.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);

        }else {
            collapsible_card_layout_header.setContentDescription("Expand"+ title+ "Section Selected");

            collapsible_card_layout_header.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }

    }

    public void expand() {
        toggleExpandCollapse(false);
    }

    public void collapse() {
        toggleExpandCollapse(true);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Only a collapsed card hides new children; children added while expanded keep their own
        // visibility, and this includes the header added during init.
        if (collapsed) {
            child.setVisibility(GONE);
        }
 }


}
