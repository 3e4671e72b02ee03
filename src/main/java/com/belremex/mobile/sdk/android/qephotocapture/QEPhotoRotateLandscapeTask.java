package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.belremex.mobile.sdk.android.qephotocapture.cmd.QEProcessImageCMD;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEExif;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.callback.PostImageProcessor;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.qephotocapture.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Background task that decodes the captured bytes to a bitmap at the picture size. It turns the
 * bitmap 180° when the EXIF and display orientations disagree, runs the shared post-processor,
 * stamps date and location along the bottom, then posts a DisplayPictureEvent.
 */
public class QEPhotoRotateLandscapeTask extends AsyncTask<QEProcessImageCMD, Void, Bitmap> {

    private final static String LOG_TAG = "QEPhotoRotateTask";
    private final SDKLogger log;
    private final Context context;
    private final LatLong latLong;
    private String result;
    private Bitmap mTargetBitmap = null;
    /**
     * Static, so one processor is shared by every instance and by every later task until it is
     * replaced.
     */
    private static PostImageProcessor postImageProcessor;
    private boolean isBlur = false;

    public QEPhotoRotateLandscapeTask(Context context, LatLong latLong) {
        this.log = SDKLoggerFactory.getLogger();
        // The task gets its own LatLong instance, filled through copyFrom, rather than holding the
        // caller's object.
        this.latLong = new LatLong();
        this.context = context;
        this.latLong.copyFrom(latLong);
    }

    public static PostImageProcessor getPostImageProcessor() {
        return postImageProcessor;
    }

    public static void setPostImageProcessor(PostImageProcessor postImageProcessor) {
        QEPhotoRotateLandscapeTask.postImageProcessor = postImageProcessor;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute} by the
     * caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates on the UI thread.
     *
     * @param qeProcessImageCMDs The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Bitmap doInBackground(QEProcessImageCMD... qeProcessImageCMDs) {
        // Only the first command is used. An empty argument array throws
        // ArrayIndexOutOfBoundsException here.
        final QEProcessImageCMD qeProcessImageCMD = qeProcessImageCMDs[0];
        isBlur = false;
        if (qeProcessImageCMD == null) {
            log.d(LOG_TAG, "QEProcessImageCMD was null ");
        } else {
            Bitmap targetBitmap = QEImageHelper.resize(qeProcessImageCMDs[0].getData(),
                    qeProcessImageCMDs[0].getPictureSize().y, qeProcessImageCMDs[0].getPictureSize().x);

            int exifRotation = QEExif.getOrientation(qeProcessImageCMDs[0].getData());

            // turn the image upside down when the EXIF orientation does not match the display orientation
            if ((exifRotation == 0 && QECameraPreviewLandscapeFragment.getDisplayOrientationIsZero())
                    || (exifRotation == 180 && !QECameraPreviewLandscapeFragment.getDisplayOrientationIsZero())
                    ) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // A 180° rotation keeps width and height, so the later stamp geometry still holds.
                targetBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.getWidth(), targetBitmap.getHeight(), matrix, true);
            }
            mTargetBitmap = targetBitmap;
            // The processor runs before the stamp is drawn, so it receives the picture without the
            // date and location band.
            if (mTargetBitmap != null && postImageProcessor != null) {
                postImageProcessor.process(mTargetBitmap, latLong);
            }

            // The stamp is drawn into this bitmap in place. Canvas needs a mutable bitmap.
            if (targetBitmap != null)
                writeDateAndLocation(targetBitmap);
        }
        // Null when the command was null. onPostExecute still posts an event, carrying a null
        // picture.
        return mTargetBitmap;
    }


    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     *
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param bitmap The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // notify bus we are done
        DisplayPictureEvent event = new DisplayPictureEvent();
        event.setPictureData(bitmap);
        event.setLatLong(latLong);
        // isBlur is only ever set to false in this class, so the event always carries 0.
        if (isBlur)
            event.setBlur(1);
        else event.setBlur(0);
        // Not reached if the task was cancelled, so no event is posted then.
        CommonEventBus.cameraPreviewEventsBus.post(event);
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Draws a filled band 20 px high across the bottom edge. The date and time zone initials go at
     * the left, and the coordinates are right-aligned.
     */
    private void writeDateAndLocation(Bitmap bitmap) {

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.super_impose_text_size));

        paint.setTypeface(QEUtility.getBoldTypeface(context));
        paint.setColor(ContextCompat.getColor(context, R.color.location_text));

        Paint rectPaint = new Paint();
        rectPaint.setColor(ContextCompat.getColor(context, R.color.location_rect));

        rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_format), Locale.ENGLISH);
        final TimeZone timeZone = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(timeZone);
        String timeZoneAbbreviation = "";

        // The zone label is built from the first letter of each word of the English display name,
        // e.g. "Eastern Standard Time" gives "EST" and "GMT+05:30" gives "G". Every part must be
        // non-empty, because substring(0, 1) throws on an empty one.
        String stringArray[] = getTimeZoneArray(timeZone.getDisplayName(Locale.ENGLISH));
        for (int i = 0; i < stringArray.length; i++) {
            String s = stringArray[i].substring(0, 1);
            timeZoneAbbreviation = timeZoneAbbreviation + s;
        }
        String dateTakenString = simpleDateFormat.format(new Date()) + " " + timeZoneAbbreviation;

        String latLongString = context.getResources().getString(R.string.latitiude)
                + " " + latLong.getLatitude() + " " + context.getResources().getString(R.string.longitude) + " " + latLong.getLongitude();

        int startXCorAll = 0;
        // The baseline sits 5 px above the bottom so descenders stay inside the band.
        int startYCorAll = bitmap.getHeight() - 5;

        // Right-aligned with a 10 px margin, e.g. width 1920 and text width 600 give x = 1310.
        // Text wider than the bitmap gives a negative x.
        int startXCorData = (int) (bitmap.getWidth() - paint.measureText(latLongString)) - 10;

        Rect rect = new Rect();
        rect.left = 0;
        // The band height is fixed at 20 px, independent of the text size taken from the dimension
        // resource.
        rect.top = bitmap.getHeight() - 20;
        rect.right = bitmap.getWidth();
        rect.bottom = bitmap.getHeight();

        canvas.drawRect(rect, rectPaint);

        canvas.drawText(dateTakenString, startXCorAll, startYCorAll, paint);
        canvas.drawText(latLongString, startXCorData, startYCorAll, paint);

    }

    private String[] getTimeZoneArray(String string) {
        // Splits on runs of whitespace, then drops every character outside [A-Za-z0-9_] from each
        // part.
        String[] parts = string.split("\\s+");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].replaceAll("[^\\w]", "");
        }
        return parts;
    }

    private Bitmap convertToARGBBitmap(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

}
