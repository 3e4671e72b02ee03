/*
 * Shows all reviews for one appraiser in a paged, endlessly scrolling list. onCreate reads the
 * appraiser code and the reported review total from the intent and loads the first page. The
 * scroll listener then requests each further page when the list bottom is reached. Every request
 * goes through retrieveMoreReviews, which sets the currentlyRetrieving flag; each completion path
 * clears it, so at most one scroll-triggered request runs at a time. Results are appended to a
 * list shared with the adapter, and failures show an error popup.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.advancepackage.MobileShopRev;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviewRequest;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviews;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.ui.appraisersearch_ap.adapter.CarwiseReviewAdapter;
import com.belremex.sdk.android.ui.appraisersearch_ap.util.CarwiseReviewPageHelper;

import java.util.ArrayList;
import java.util.List;

public class CarwiseReviewsActivity extends LogSupportActivity {

    private static final String TAG = "CarwiseRevsAct";
    public static final String INTENT_NUM_CARWISE_REVIEWS = "INTENT_NUM_CARWISE_REVIEWS";
    public static final String INTENT_APPR_CODE = "INTENT_APPR_CODE";
    public static final String INTENT_CARWISE_REVIEWS = "INTENT_CARWISE_REVIEWS";

    private List<MobileShopRev> carwiseReviews;
    private CarwiseReviewAdapter carwiseReviewAdapter;
    private String appraiserCode;
    /**
     * Guard against overlapping page requests. It is set when a request starts and cleared in
     * every outcome of that request.
     */
    private boolean currentlyRetrieving;
    /**
     * Upper bound for scroll-triggered loading. It comes from the intent and defaults to 0, in
     * which case only the initial page request is ever made.
     */
    private int totalNumCarwiseReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carwise_reviews);
        Utility.setStatusBarColor( this );

        Toolbar toolbar = (Toolbar) findViewById(R.id.carwise_reviews_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.toolbar_title_all_carwise_reviews));
        ViewCompat.setAccessibilityDelegate(toolbarTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        this.totalNumCarwiseReviews = getIntent().getIntExtra(INTENT_NUM_CARWISE_REVIEWS, 0);

        // This list is handed to the adapter and later grown in place by onSuccess, which then
        // only calls notifyDataSetChanged, so it must stay the same instance.
        this.carwiseReviews = new ArrayList<MobileShopRev>();
        appraiserCode = getIntent().getStringExtra(INTENT_APPR_CODE);
        carwiseReviewAdapter = new CarwiseReviewAdapter(this, carwiseReviews);

        final ListView carwiseReviewsList = (ListView) findViewById(R.id.carwise_reviews_list);
        View headerView = getLayoutInflater().inflate(R.layout.header_carwise_reviews, null, false);
        TextView numReviews = (TextView) headerView.findViewById(R.id.num_reviews);
        // The header shows the reported total, not the number loaded; for example, "(25 reviews)"
        // even while only the first page is shown.
        numReviews.setText("(" + totalNumCarwiseReviews + " reviews)");
        carwiseReviewsList.addHeaderView(headerView);

        carwiseReviewsList.setAdapter(carwiseReviewAdapter);
        carwiseReviewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Don't use this method
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A request fires only when the last item is visible and fewer reviews than the
                // reported total are loaded (totalItemCount also counts the header).
                if (( (firstVisibleItem + visibleItemCount) == totalItemCount) && carwiseReviews.size() < totalNumCarwiseReviews) {
                    // The first page is requested by onCreate, not by scrolling. With only the
                    // header present, firstVisibleItem 0, visibleItemCount 1 and totalItemCount 1
                    // already meet the end condition, and this check stops a duplicate first
                    // request.
                    if (!carwiseReviews.isEmpty()) {
                        // skip if a request is already running
                        if (!currentlyRetrieving) {
                            log.i(TAG, "onScroll: retrieving from onscroll. ");
                            // The count already loaded is passed on so the page helper can pick
                            // the next page. For example, 10 loaded reviews gives
                            // retrieveMoreReviews(10).
                            retrieveMoreReviews(carwiseReviews.size());
                        }
                    }
                }
            }
        });

        // Initial load starting from zero reviews; the scroll listener is not used for it.
        retrieveMoreReviews(0);
    }

    /**
     * Marks a request as running, builds the request from the page derived from currentlyAvailable
     * and the appraiser code, and hands it to the smart appraiser search handler. The outcome
     * arrives through the completion callbacks below.
     */
    private void retrieveMoreReviews(final int currentlyAvailable) {

        currentlyRetrieving = true;
        log.i(TAG, "retrieveMoreReviews: retrieving more reviews. cur # of reviews is " + currentlyAvailable);

        final MobileShopReviewRequest mobileShopReviewRequest = new MobileShopReviewRequest();
        int page = CarwiseReviewPageHelper.getNextPage(currentlyAvailable);
        // The request carries the page number as a string.
        mobileShopReviewRequest.setPage("" + page);
        mobileShopReviewRequest.setCode(appraiserCode);

        try {
            SDKConfigurator.getSmartAppraiserSearchHandler().getShopReviews(mobileShopReviewRequest, new OnHandlerCompletion<MobileShopReviews, RESTErrorResponse>() {
                @Override
                public void onSuccess(MobileShopReviews mobileShopReviewsResult) {

                    // A null result or a null item list clears the flag without touching the list,
                    // so the next scroll to the bottom asks for the same page again.
                    if (mobileShopReviewsResult != null && mobileShopReviewsResult.getItems() != null) {
                        log.i(TAG, "onSuccess: Number of reviews returned: " + mobileShopReviewsResult.getItems().size());
                        // Items are appended before the UI-thread runnable notifies the adapter.
                        // The flag stays set until that runnable runs, so no new request starts
                        // before the list is refreshed.
                        carwiseReviews.addAll(mobileShopReviewsResult.getItems());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                carwiseReviewAdapter.notifyDataSetChanged();
                                currentlyRetrieving = false;
                            }
                        });
                    }
                    else {
                        currentlyRetrieving = false;
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse restError) {
                    String errMsg;

                    // The first error's detail text is preferred, and the generic reviews-request
                    // message is used when there is no error or no first error.
                    if (restError != null && restError.firstErrorIsNotNull()) {
                        errMsg = restError.getFirstError().getDetail();
                    }
                    else {
                        errMsg = getResources().getString(R.string.unable_to_complete_reviews_request);
                    }

                    final String errMsgFinal = errMsg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The popup gets an empty title and the error text as its message.
                            MessageAndTitle msgAndTitle = new MessageAndTitle("", errMsgFinal);
                            MessageHelper.showPopupError(CarwiseReviewsActivity.this, msgAndTitle);
                        }
                    });
                    // The flag is cleared after the popup is scheduled, so a later scroll to the
                    // end can retry the failed page.
                    currentlyRetrieving = false;
                }
            });
        } catch (Exception e) {
            // Any exception raised while obtaining the handler or sending the request is logged,
            // and the flag is cleared so a later scroll can try again.
            log.e(TAG, "retrieveMoreReviews: exception thrown while retrieving carwise reviews.", e);
            currentlyRetrieving = false;
        }
    }
}
