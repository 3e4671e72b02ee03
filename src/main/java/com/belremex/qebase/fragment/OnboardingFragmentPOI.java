/*
 * Presents a full-screen, two-page onboarding dialog with a page indicator and Next and Proceed
 * buttons. onCreateDialog inflates the layout into a field, binds the ViewPager to the adapter
 * built in onCreate, reuses or creates the indicator child fragment and wires both buttons. Page
 * changes mark the indicator and swap the buttons, and Next jumps straight to the second page.
 * Proceed calls the OnProceedListener, taken from newInstance or, after recreation, from the host
 * activity. onResume stretches the dialog window to fill the screen.
 */
package com.belremex.qebase.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.OnboardingPagerAdapterPOI;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;

public class OnboardingFragmentPOI extends DialogFragment implements ViewPagerPageIndicator.IndicatorListener{
    private OnboardingPagerAdapterPOI onboardingPagerAdapterPOI;
    private ViewPager viewPager;
    private ViewPagerPageIndicator viewPagerPageIndicator;
    /**
     * Set by newInstance, or in onCreate from a host activity that implements the interface.
     */
    OnProceedListener onProceedListener;
    private TextView nextButton;
    private Button proceedButton;
    private View view;

    public interface OnProceedListener {
        void onProceed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onboardingPagerAdapterPOI = new OnboardingPagerAdapterPOI(getContext());
        // A dialog the system recreated has lost the listener newInstance set; its host listens.
        if (onProceedListener == null && getActivity() instanceof OnProceedListener) {
            onProceedListener = (OnProceedListener) getActivity();
        }
    }

    public static OnboardingFragmentPOI newInstance(OnProceedListener listener) {
        final Bundle args = new Bundle();
        final OnboardingFragmentPOI frag = new OnboardingFragmentPOI();
        frag.setArguments(args);
        frag.onProceedListener = listener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view that onCreateDialog inflated and stored in the field.
        return view;
    }

    ;


    @Override
    public void onResume() {
        super.onResume();
        // Both window dimensions are set to MATCH_PARENT once the dialog has a window, so the
        // dialog covers the screen.
        final Window window = getDialog().getWindow();
        if (window == null) return;
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_onboarding_poi, null);

        viewPager = view.findViewById(R.id.onboarding_view_pager);
        viewPager.setAdapter(onboardingPagerAdapterPOI);
        viewPager.addOnPageChangeListener(new OnboardingPageListener());

        // After recreation the child fragment manager has already restored the indicator, so it is
        // reused here rather than created again.
        viewPagerPageIndicator = (ViewPagerPageIndicator) getChildFragmentManager().findFragmentById(R.id.viewpage_indicator_container);
        boolean restored = viewPagerPageIndicator != null;
        if (!restored) {
            viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(2, 12,
                    10);
        }
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingFragmentPOI.this.onNextButtonClick(v);
            }
        });
        proceedButton = view.findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceedListener.onProceed();
            }
        });
        // The first page starts as a page change would leave it: its dot marked, Next without Proceed.
        viewPagerPageIndicator.setSelected(0);
        showButtonForPage(0);
        // The indicator is added only when freshly created, so a restored dialog never gets a
        // second indicator in the container.
        if (!restored) {
            getChildFragmentManager().beginTransaction().add(R.id.viewpage_indicator_container, viewPagerPageIndicator)
                    .commit();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ThemeOverlay_AppCompat_Dialog);
        builder.setView(view);
        return builder.create();
    }

    private class OnboardingPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            viewPagerPageIndicator.setSelected(position);
            showButtonForPage(position);
        }

    }

    public void onNextButtonClick(View v) {
        // Always moves to page 1 with smooth scrolling; the page listener then hides Next and
        // shows Proceed.
        viewPager.setCurrentItem(1, true);
    }


    /**
     * Only positions 0 and 1 change the buttons; any other position leaves their visibility as it
     * was.
     */
    public void showButtonForPage(int position) {
        if (position == 0) {
            nextButton.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.GONE);
        } else if (position == 1) {
            nextButton.setVisibility(View.GONE);
            proceedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The indicator's last-item callbacks are left empty; button state is handled by the page
     * listener.
     */
    @Override
    public void onLastItemSelected() {

    }

    @Override
    public void onLastItemDeselected() {

    }
}
