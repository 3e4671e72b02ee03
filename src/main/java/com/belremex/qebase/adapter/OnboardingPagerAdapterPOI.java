/*
 * Builds two onboarding pages for a ViewPager: page 0 explains the help icon, and every other
 * position explains adding comments. Each page is inflated, and its heading is marked as an
 * accessibility heading, announced and given focus. A keyword in the page's message is then
 * swapped for a tinted inline icon through an ImageSpan. The keyword is chosen in Spanish or
 * English by comparing the device's default-locale display language with a resource string. The
 * returned view itself is the page key, which isViewFromObject checks by identity.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.belremex.qebase.R;

import java.util.Locale;

public class OnboardingPagerAdapterPOI extends PagerAdapter {

    private final Context context;
    private ImageView helpIconImage;

    public OnboardingPagerAdapterPOI(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (position == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_help_icon_explanation_poi, container, false);
            // Makes the icon reachable by screen readers and focuses it when the page is built.
            view.findViewById(R.id.helpIconImage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            view.findViewById(R.id.helpIconImage).setFocusable(true);
            view.findViewById(R.id.helpIconImage).requestFocus();

            view.findViewById(R.id.helpMessageHeading).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            view.findViewById(R.id.helpMessageHeading).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            // Marks the heading as a heading in its accessibility node info, so screen readers
            // announce it as one and can navigate by headings.
            ViewCompat.setAccessibilityDelegate(view.findViewById(R.id.helpMessageHeading), new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });

            String message = context.getResources().getString(R.string.help_text_help_is_always_here_message);
            // getDisplayLanguage names the language in the default locale, so this matches only if
            // the resource string holds that exact name.
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            String myString;
            if (currentLanguage.equals(context.getResources().getString(R.string.current_language_spanish))) {
                myString = "Ayudar";
            } else {
                myString = "Help";
            }
            // If the keyword is absent from the message, no span is set and the text view keeps
            // its layout text.
            int start = message.indexOf(myString);
            if (start > -1 && start < message.length()) {
                Spannable span = new SpannableString(message);
                Drawable icon = context.getResources().getDrawable(R.drawable.ic_onboarding_info_icon);
                DrawableCompat.setTint(icon,context.getResources().getColor(R.color.onboarding_icon_color));
                // Sized from the drawable's intrinsic dimensions rather than from the text size.
                icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                // The span length equals the keyword length, 6 for "Ayudar" and 4 for "Help", so
                // the icon replaces exactly that word. With "Help" at index 10, the span covers 10
                // to 14.
                if (currentLanguage.equals(context.getResources().getString(R.string.current_language_spanish))) {
                    span.setSpan(imageSpan, start, start + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(imageSpan, start, start + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ((TextView) view.findViewById(R.id.help_message_textview)).setText(span);
            }

        } else {
            // Built with the inflater fetched from the system service above, unlike page 0.
            view = mLayoutInflater.inflate(R.layout.view_onboarding_comment, container, false);

            ((AppCompatTextView) view.findViewById(R.id.addingCommentsHeading)).setText(R.string.prepare_comment_title);

            ViewCompat.setAccessibilityDelegate(view.findViewById(R.id.addingCommentsHeading), new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
            view.findViewById(R.id.addingCommentsHeading).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            view.findViewById(R.id.addingCommentsHeading).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            view.findViewById(R.id.addingCommentsHeading).requestFocus();
            String message = context.getResources().getString(R.string.prepare_comment_photos);
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            String myStringComment;
            if (currentLanguage.equals(context.getResources().getString(R.string.current_language_spanish))) {
                myStringComment = "Comentario";
            } else {
                myStringComment = "Comment";
            }

            // Same keyword lookup as page 0, with "Comentario" (10 characters) or "Comment" (7
            // characters).
            int start = message.indexOf(myStringComment);
            if (start > -1 && start < message.length()) {
                Spannable span = new SpannableString(message);
                Drawable icon = context.getResources().getDrawable(R.drawable.ic_onboading_comment_icon_small);
                DrawableCompat.setTint(icon,context.getResources().getColor(R.color.onboarding_icon_color));
                icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                span.setSpan(imageSpan, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Setting the same ImageSpan again replaces the one-character range set just
                // above, so the icon ends up covering the whole keyword.
                if (currentLanguage.equals(context.getResources().getString(R.string.current_language_spanish))) {
                    span.setSpan(imageSpan, start, start + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(imageSpan, start, start + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ((TextView) view.findViewById(R.id.help_comment_message_textview)).setText(span);
            }
        }
        // The pager requires instantiateItem to add the page itself, which is why inflation passed
        // attachToRoot false.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; the page built depends only on whether position is 0.
        return 2;
    }

}
