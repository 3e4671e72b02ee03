/*
 * Shows onboarding pages in a full-screen dialog with a dot indicator and Next and Proceed
 * buttons. onCreateDialog inflates the layout and attaches the pager adapter built in onCreate. It
 * then adds the indicator as a child fragment and wraps the layout in an AlertDialog. Page
 * changes, whether swiped or driven by Next, go through OnboardingPageListener, which moves the
 * indicator and picks the visible button. Proceed dismisses the dialog. The
 * EnablePhotoCaptureComments string resource, compared with "true" ignoring case, switches between
 * a three-page and a two-page flow.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnboardingPagerAdapter;

public class OnboardingFragment extends DialogFragment implements ViewPagerPageIndicator.IndicatorListener{

    private OnboardingPagerAdapter onboardingPagerAdapter;
    private View view;
    private ViewPager viewPager;
    private ViewPagerPageIndicator viewPagerPageIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onboardingPagerAdapter = new OnboardingPagerAdapter(getContext());
    }

    public static OnboardingFragment newInstance() {
        Bundle args = new Bundle();
        OnboardingFragment fragment = new OnboardingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the layout set by onCreateDialog; the field is null until that method has run.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widening the window to MATCH_PARENT in both directions makes the dialog fill the screen.
        // This runs on every resume, once the window exists.
        Window window = getDialog().getWindow();
        if (window == null) return;

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_onboarding,null);

        viewPager = (ViewPager) view.findViewById(R.id.onboarding_view_pager);
        viewPager.setAdapter(onboardingPagerAdapter);
        viewPager.addOnPageChangeListener(new OnboardingPageListener());

        // One dot for each page as counted by noOfIndicators.
        viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(noOfIndicators(), 12, 10);

        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick(view);
            }
        });

        proceedButton = view.findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The first page starts as a page change would leave it: its dot marked, Next without Proceed.
        viewPagerPageIndicator.setSelected(0);
        showButtonForPage(0);

        // The indicator is a fragment, so it goes into the layout's container through the child
        // fragment manager.
        getChildFragmentManager().beginTransaction()
                .add(R.id.viewpage_indicator_container,viewPagerPageIndicator)
                .commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ThemeOverlay_AppCompat_Dialog);
        builder.setView(view);

        return builder.create();
    }

    private View nextButton;
    private Button proceedButton;

    /**
     * With the flag on, page 1 goes to page 2 and any other page goes to page 1, so clicks walk 0
     * to 1 to 2. With the flag off, every click goes to page 1. Each page change fires
     * onPageSelected, which updates the buttons.
     */
    public void onNextButtonClick(View view){

        if(getContext().getString(R.string.EnablePhotoCaptureComments).equalsIgnoreCase("true")) {
            if (viewPager.getCurrentItem() == 1)
                viewPager.setCurrentItem(2, true);
            else
                viewPager.setCurrentItem(1, true);
        }
        else
            viewPager.setCurrentItem(1, true);

    }

    @Override
    public void onLastItemDeselected() {
    }

    @Override
    public void onLastItemSelected() {
    }

    private class OnboardingPageListener extends ViewPager.SimpleOnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Keeps the dot and the buttons in step for swipes as well as for Next clicks.
            viewPagerPageIndicator.setSelected(position);
            showButtonForPage(position);
        }
    }

    /**
     * TODO: Revisit the code. This needs to be made more dynamic instead of using hardcoded page numbers.
     */
    public void showButtonForPage(int pageNum){
        // Page 0 always shows Next. Page 1 shows Next only in the three-page flow and Proceed
        // otherwise. Page 2 shows Proceed. Any other number leaves both buttons as they were.
        if(pageNum == 0){
            nextButton.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.GONE);
        }
        else if(pageNum == 1){
            if(getContext().getString(R.string.EnablePhotoCaptureComments).equalsIgnoreCase("true")) {
                nextButton.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.GONE);
            }
            else {
                nextButton.setVisibility(View.GONE);
                proceedButton.setVisibility(View.VISIBLE);
            }
        }
        else if(pageNum == 2){
            nextButton.setVisibility(View.GONE);
            proceedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 3 when the flag string equals "true" ignoring case, so "TRUE" also counts; otherwise
     * returns 2.
     */
    private int noOfIndicators(){
        if(getContext().getString(R.string.EnablePhotoCaptureComments).equalsIgnoreCase("true"))
            return 3;
        else
            return 2;
    }
}
