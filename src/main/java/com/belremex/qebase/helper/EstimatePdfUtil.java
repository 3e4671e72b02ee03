/*
 * Gets an estimate PDF onto the device and hands it to another app to view or share.
 * viewEstimatePdf and shareEstimatePdf both go through withEstimatePdf. It uses the copy already
 * held by the persistence service under AppState.ESTIMATE_PDF_NAME, or else downloads the bytes
 * through MCEPClientService and saves them there. It then reports success to the caller's callback
 * and runs the chosen action. That action writes the stored bytes to a private file if none exists
 * yet, and exposes the file through a FileProvider content URI so another app can read it.
 */
package com.belremex.qebase.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.legacy.EstimatePDF;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EstimatePdfUtil {

    private static final SDKLogger log = SDKLoggerFactory.getLogger();
    private static final String TAG = "EstimatePdfUtil";

    /**
     * Attempts to retrieve the estimate PDF (if not already saved) or opens it (if it is). If needed, calls the
     * client service to retrieve the bytes and saves the PDF bytes
     *
     * @param activity      the activity
     * @param service       the client service
     * @param dataService   the data service
     * @param callback   the APIRequestCallback
     */
    public static void viewEstimatePdf(final Activity activity, MCEPClientService service, final DataService dataService, final OnCCCAPIActionCallback callback) {
        withEstimatePdf(activity, service, dataService, callback, () -> openPdfIntent(activity, dataService));
    }

    /**
     * Shares the estimate PDF as {@link #shareEstimate(Activity, DataService)} does, retrieving and saving it first
     * when it is not saved yet.
     */
    public static void shareEstimatePdf(final Activity activity, MCEPClientService service, final DataService dataService, final OnCCCAPIActionCallback callback) {
        withEstimatePdf(activity, service, dataService, callback, () -> shareEstimate(activity, dataService));
    }

    /** Retrieves and saves the estimate PDF unless it is saved, then reports success and runs then. */
    private static void withEstimatePdf(final Activity activity, MCEPClientService service, final DataService dataService, final OnCCCAPIActionCallback callback, final Runnable then) {
        // A stored copy skips the download. Success is reported before then runs, so the callback
        // hears success even if opening or sharing fails afterwards.
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_PDF_NAME)) {
            callback.onSuccess();
            then.run();
        } else {
            service.getEstimatePDF(new BaseCCCAPIRequestCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    log.i(TAG, "getEstimatePDF: Success ");
                    if (bytes != null) {

                        // The old file is removed because writeEstimatePDFToFile only writes when
                        // no file exists. Without this step the new bytes would be saved but the
                        // stale file would be shown.
                        File pdfFile = new File(getEstimatePdfFileName(activity));
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }

                        EstimatePDF pdf = new EstimatePDF();
                        pdf.setBytes(bytes);
                        dataService.getPersistenceService().save(AppState.ESTIMATE_PDF_NAME, pdf);
                        callback.onSuccess();
                        then.run();
                    } else {
                        // A null body counts as a failure with no response, status -1 and no
                        // error, so the callback must accept null arguments.
                        callback.onFailure(null, -1, null);
                    }
                }

                @Override
                public TypeReference<byte[]> getSuccessTypeReference() {
                    // Tells the SDK to read the response body as a byte array.
                    return new TypeReference<byte[]>() { };
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                    log.e(TAG, "onFailure: ",error);
                    callback.onFailure(restErrorResponse, statusCode, error);
                }
            });
        }
    }

    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    private static File getDirectory(Context context, String folder) {
        // For example, with folder "EstimateDoc" as passed by getEstimatePdfFileName, the path is
        // files/EstimateDoc/EstimateDoc.
        File subDir = new File(getFilesDirectory(context), "EstimateDoc/" + folder);
        if (!subDir.exists()) {
            // Creates any missing parent folders as well.
            subDir.mkdirs();
        }
        return subDir;
    }

    /**
     * Removes only the written file and leaves the persisted copy, so the next view or share
     * rewrites the file from that copy without downloading.
     */
    public static void clearEstimatePdfFile(Context context) {
        File pdfFile = new File(getEstimatePdfFileName(context));
        if (pdfFile.exists()) {
            if (pdfFile.delete()) {
                log.i(TAG, "clearEstimatePdfFile: pdf deleted");
            } else {
                log.i(TAG, "clearEstimatePdfFile: pdf NOT deleted");
            }
        }
    }

    /**
     * Builds the folder as a side effect, so callers can write to the returned path directly.
     */
    public static String getEstimatePdfFileName(Context context) {
        return getDirectory(context, "EstimateDoc").getPath() + File.separator + AppState.ESTIMATE_PDF_NAME;
    }

    private static Uri writeEstimatePDFToFile(Context context, DataService dataService) {

        EstimatePDF pdf = null;
        File pdfFile = null;
        if (dataService != null) {
            pdf = dataService.getPersistenceService().find(AppState.ESTIMATE_PDF_NAME, EstimatePDF.class);
        }
        // check if the PDF file exists in application's private directory
        pdfFile = new File(getEstimatePdfFileName(context));
        // An existing file is reused as is, which is why withEstimatePdf deletes it before saving
        // new bytes.
        if (!pdfFile.exists()) {
            FileOutputStream pdfFileOutputStream = null;
            try {
                pdfFileOutputStream = new FileOutputStream(pdfFile.getPath());
                pdfFileOutputStream.write(pdf.getBytes());
            } catch (Exception ex) {
                // Write errors are shown as a popup rather than thrown, and a URI is still
                // returned afterwards.
                MessageHelper.showPopupError(context, ex);
            } finally {
                if (pdfFileOutputStream != null) {
                    try {
                        pdfFileOutputStream.flush();
                        pdfFileOutputStream.close();
                    } catch (Exception ex) {
                        MessageHelper.showPopupError(context, ex);
                    }
                }
            }
        }

        // The authority is the package name plus ".pdfAuthority" and must match a FileProvider
        // declared for the app. The content URI lets other apps read this private file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".pdfAuthority", pdfFile);
    }

    public static void shareEstimate(Activity activity, DataService dataService) {
        Uri uri = writeEstimatePDFToFile(activity, dataService);
        if (uri != null) {
            // A send-multiple intent with a one-item stream list carries the PDF as an attachment.
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.setType("application/pdf");

            // Recipient and body are left empty for the user to fill in within the chosen app.
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, "");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");

            String subject = activity.getResources().getString(R.string.estimate_email_subject_text);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            ArrayList<Uri> imageUris = new ArrayList<>();
            imageUris.add(uri);

            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

            // The chooser lets the user pick the sending app. Request code 0 comes back to this
            // activity's onActivityResult.
            activity.startActivityForResult(Intent.createChooser(sharingIntent, "Send mail..."), 0);
        }
    }

    private static void openPdfIntent(Activity activity, DataService dataService) {
        Uri uri = writeEstimatePDFToFile(activity, dataService);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Gives the viewer temporary read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");

            activity.startActivity(intent);
        } catch (Exception ex) {
            // Any failure to start a viewer, such as no app handling PDFs, shows a short toast
            // instead of crashing.
            Toast.makeText(activity, "No app found to handle this action.", Toast.LENGTH_SHORT).show();
        }
    }
}
