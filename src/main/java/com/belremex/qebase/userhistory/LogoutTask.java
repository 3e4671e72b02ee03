/*
 * Clears claim and session data on a background thread and then, if asked, sends the user back to
 * login. doInBackground resets photo capture configuration and app-wide state, deletes claim and
 * estimate entries from the persistence store, and empties the saved video collection. It then
 * resets the environment and wipes the app's shared preferences, carrying over the logged user
 * history and the ratings prompt flag. onPostExecute runs on the main thread and, when
 * autoLaunchLoginActivity is set, starts the login activity and finishes the activities of the
 * task's affinity.
 */
package com.belremex.qebase.userhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.QeActivityProvider;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

import java.util.ArrayList;

public class LogoutTask extends AsyncTask {

    Context mContext;
    private String backupClaimID;
    private String backupLastName;
    private boolean autoLaunchLoginActivity = false;

    public LogoutTask(Context context, boolean autoLaunchLoginActivity) {
        this.mContext = context;
        this.autoLaunchLoginActivity = autoLaunchLoginActivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences(mContext.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        // Read before the preferences are cleared, so the same history can be written back at the
        // end.
        UserInfoHistoryList userInfoHistoryList= Utility.getLoggedUserInfoHistory(mContext);


        //QEPhotocapture
        try {
            // A failure here is only logged, so logout goes on even if the vehicle type cannot be
            // cleared.
            QEPhotoCaptureConfigurationFactory.getInstance(mContext).clearVehicleType();
        }catch (Exception e){
            Log.i("Error:", "" + e.toString());
        }

        SDKConfigurator.setContactInfoResponse(null);
        // the appraiser's open requests were the claim's
        AppState.issuePhotoList.clear();
        AppState.requestedVideo = null;

        QEPhotoCaptureConfigurationFactory.getInstance(mContext).reconfigure();
        QEPhotoCaptureConfigurationFactory.getInstance(mContext).clearInstance();


        backupClaimID = prefs.getString(mContext.getString(R.string.shared_pref_claim_ref_key), null);
        backupLastName = prefs.getString(mContext.getString(R.string.shared_pref_last_name_key), null);


        // Clearing up the data storage
        try {
            String claimRefId = prefs.getString (mContext.getString(R.string.shared_pref_claim_ref_key) , null);
            if (claimRefId != null) {
                // Keys for the stored claim are set up before the persistence store is touched;
                // this is skipped when no claim ref was saved.
                KeyHelper.setupKeys (claimRefId, mContext);
            }
            // Deletions run only when both the data service and its store exist. An exception
            // anywhere in this try skips the rest of it, including the environment reset, and
            // logout continues after the catch.
            if (DataService.getInstance(mContext) != null && DataService.getInstance(mContext).getPersistenceService() != null) {
                KeyValuePersistenceService store = DataService.getInstance(mContext).getPersistenceService();
                if(previouslySaved("LAST_USED_CLAIM_KEY", store)) {
                    store.delete("LAST_USED_CLAIM_KEY");
                }
                if(previouslySaved(AppState.DB_PASS_PHRASE, store)) {
                    store.delete(AppState.DB_PASS_PHRASE);
                }

                // Delete estimate related data
                if(previouslySaved("quick.estimate.image.collection", store)) {
                    store.delete("quick.estimate.image.collection");
                }
                if(previouslySaved("quick.estimate.estimate", store)) {
                    store.delete("quick.estimate.estimate");
                }
                if(previouslySaved("quick.estimate.estimatepdf", store)) {
                    store.delete("quick.estimate.estimatepdf");
                }
                if(previouslySaved("quick.estimate.estimate", store)) {
                    store.delete("quick.estimate.estimate");
                }


                // Delete data generated during rest call request
                if(previouslySaved(AppState.CLAIM_REF_ID, store)) {
                    store.delete(AppState.CLAIM_REF_ID);
                }
                if(previouslySaved(AppState.LAST_NAME, store)) {
                    store.delete(AppState.LAST_NAME);
                }

                // Delete data generated when estimate is being submitted
                if(previouslySaved(AppState.ESTIMATE_KEY, store)) {
                    store.delete(AppState.ESTIMATE_KEY);
                }
                if(previouslySaved(AppState.ESTIMATE_PDF_NAME, store)) {
                    store.delete(AppState.ESTIMATE_PDF_NAME);
                }

                QvDataUtil.deleteQvConfigs(DataService.getInstance(mContext));
                // the video collection is not per claim: the next claim must not list or send these videos
                VideoCollection noVideos = new VideoCollection();
                noVideos.setVideos(new ArrayList<VideoItem>());
                DataService.getInstance(mContext).saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, noVideos);
            }

            ENVFactory accountFactory = ENVFactory.getInstance(mContext);
            // Switches the environment back to the default name from the services resources.
            accountFactory.resetCurrentEnv(mContext.getString(com.belremex.sdk.android.services.R.string.service_app_environment_default));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // These calls sit outside the try, so the shared environment's claim reference and last
        // name are cleared even if the cleanup above failed.
        ENV env =  ENVFactory.getInstance(mContext).getSHARED_ENV();
        env.setClaimreferenceid(null);

        ENV env1 =  ENVFactory.getInstance(mContext).getSHARED_ENV();
        env1.setLastName(null);

        // The key joins the constant AppState.CLAIM_REF_ID with a suffix, not the user's claim
        // value, and the flag defaults to false. It is read before the clear below erases it.
        boolean ratings_prompt_shown = prefs.getBoolean(AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY", false);

        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the clear is done before the ratings flag is put back.
        editor.clear();
        editor.commit();


        // Keep the ratings prompt flag after clearing the sharedPreferences.
        prefs.edit().putBoolean(AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY", ratings_prompt_shown).apply();

        // Written after the clear, so the logged user history survives logout.
        Utility.storeLoggedUserInfoList(mContext.getApplicationContext(),userInfoHistoryList);

        SDKConfigurator.setContactInfoResponse(null);

        QvUserPreferencesUtil.clearAllUserValues(mContext);

        return null;
    }

    private boolean previouslySaved(String key, KeyValuePersistenceService store) {
        // Null or empty keys count as not saved, so delete is never called with them.
        return key!= null && !"".equals(key) && store.exists(key);
    }

    @Override
    protected void onPostExecute(Object ob)
    {
        // The cast below requires the constructor's context to be an Activity whenever this flag
        // is true.
        if(autoLaunchLoginActivity) {
            Intent intent = new Intent(mContext, QeActivityProvider.getLoginActivity());
            mContext.startActivity(intent);
            ((Activity) mContext).finishAffinity();
        }

    }
}
