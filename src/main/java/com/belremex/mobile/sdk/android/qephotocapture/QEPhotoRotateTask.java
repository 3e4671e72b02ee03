/*
 * Turns captured image bytes into a square bitmap stamped with the capture time and location, then
 * posts it to the camera preview event bus. doInBackground decodes the bytes, rotates a
 * wider-than-tall decode by its EXIF orientation, crops a square whose offsets are scaled from the
 * on-screen framing, resizes it, passes it to the optional PostImageProcessor, and then draws the
 * overlay with writeDateAndLocation. onPostExecute puts the returned bitmap, the task's
 * coordinates and the isBlur flag into a DisplayPictureEvent. The processor is held in a static
 * field, so one setter call applies to every task of this class.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class QEPhotoRotateTask extends AsyncTask<QEProcessImageCMD, Void, Bitmap> {

    private final static String LOG_TAG = "QEPhotoRotateTask";
    private final SDKLogger log;
    private final Context context;
    /**
     * A separate LatLong instance filled through copyFrom; it is used both for the overlay text
     * and for the posted event.
     */
    private final LatLong latLong;
    private String result;
    private Bitmap mTargetBitmap = null;
    /**
     * Static and shared by all instances; a null value skips the processing step.
     */
    private static PostImageProcessor postImageProcessor;
    private boolean isBlur = false;

    public QEPhotoRotateTask(Context context, LatLong latLong) {
        this.log = SDKLoggerFactory.getLogger();
        this.latLong = new LatLong();
        this.context = context;
        this.latLong.copyFrom(latLong);
    }

    public static PostImageProcessor getPostImageProcessor() {
        return postImageProcessor;
    }

    public static void setPostImageProcessor(PostImageProcessor postImageProcessor) {
        QEPhotoRotateTask.postImageProcessor = postImageProcessor;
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
        // Only the first command is used, and at least one must be passed, or the array access
        // throws.
        final QEProcessImageCMD qeProcessImageCMD = qeProcessImageCMDs[0];
        isBlur = false;
        // For a null command the task returns the initial null bitmap, and onPostExecute still
        // posts an event carrying that null.
        if (qeProcessImageCMD == null) {
            log.d(LOG_TAG, "QEProcessImageCMD was null ");
        } else {
            int yOffset = 0;
            int quaterSquareEdge = 0;
            int topLeftX = 0, topLeftY = 0;

            // yOffset is the screen height below the action bar, and 60% of it is taken as the
            // on-screen width of the framing square.
            yOffset = (qeProcessImageCMD.getScreenSize().y - qeProcessImageCMD.getActionBarHeight());
            // If the square would be wider than the screen there is no side inset; otherwise the
            // inset is half the leftover width. Example: screen 1080x1920 with a 168 bar gives
            // yOffset 1752, 1752*0.6 = 1051.2, inset (1080-1051.2)/2 = 14.
            if (yOffset * 0.6 > qeProcessImageCMD.getScreenSize().x) {
                quaterSquareEdge = 0;
            } else {
                quaterSquareEdge = (int) ((qeProcessImageCMD.getScreenSize().x - yOffset * 0.6) / 2);
            }
            // Screen offsets are scaled into picture pixels. Continuing the example with a
            // 3024x4032 picture: topLeftX = 3024*14/1080 = 39 and topLeftY = 4032*168/1920 = 352.
            topLeftX = (int)(qeProcessImageCMD.getPictureSize().x * ((double)quaterSquareEdge / (double)qeProcessImageCMD.getScreenSize().x));
            topLeftY = (int)(qeProcessImageCMD.getPictureSize().y * ((double)qeProcessImageCMD.getActionBarHeight() / (double)qeProcessImageCMD.getScreenSize().y));

            // The steps below use the decoded bitmap directly, so the data must be a decodable
            // image.
            Bitmap sourceBitmap = BitmapFactory.decodeByteArray(qeProcessImageCMD.getData(), 0, qeProcessImageCMD.getData().length);

            int imageRotation = QEExif.getOrientation(qeProcessImageCMD.getData());

            // A rotation is applied only when EXIF is nonzero and the decode is wider than tall.
            // Example: EXIF 90 on a 4032x3024 decode gives 3024x4032, while a decode already
            // taller than wide is left as is.
            if(imageRotation != 0) {
                if (sourceBitmap.getWidth( ) > sourceBitmap.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(imageRotation);
                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                }
            }
            // The crop is a square with side pictureSize.x minus both insets (3024-78 = 2946 in
            // the example), so the decoded bitmap must be at least 39+2946 wide and 352+2946 tall,
            // or createBitmap throws.
            Bitmap cropBitmap = Bitmap.createBitmap( sourceBitmap, topLeftX, topLeftY, qeProcessImageCMD.getPictureSize().x - (topLeftX*2), qeProcessImageCMD.getPictureSize().x - (topLeftX*2));
            // The square crop is scaled through QEImageHelper.resize to 800 by 800.
            Bitmap targetBitmap = QEImageHelper.resize(cropBitmap, 800, 800);

            mTargetBitmap = targetBitmap;
            // The processor runs before the overlay is drawn onto this same bitmap object.
            if (mTargetBitmap != null && postImageProcessor != null) {
                postImageProcessor.process(mTargetBitmap, latLong);
            }

            // Drawing goes through a Canvas, which needs the resized bitmap to be mutable.
            if (targetBitmap != null)
                writeDateAndLocation(targetBitmap);
        }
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
        // The event is built even when bitmap is null.
        event.setPictureData(bitmap);
        event.setLatLong(latLong);
        // The blur flag maps to 1 or 0 in the event.
        if (isBlur)
            event.setBlur(1);
        else event.setBlur(0);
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
     * Draws a filled box in the top-right corner holding two right-aligned lines: the current time
     * with time zone initials, and the coordinates below it.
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

        // The initials are the first letters of the time zone's English display name after
        // non-word characters are stripped, e.g. "Pacific Standard Time" becomes "PST"; a word
        // left empty by stripping would make substring throw.
        String stringArray[] = getTimeZoneArray(timeZone.getDisplayName(Locale.ENGLISH));
        for (int i = 0; i < stringArray.length; i++) {
            String s = stringArray[i].substring(0, 1);
            timeZoneAbbreviation = timeZoneAbbreviation + s;
        }
        String dateTakenString= simpleDateFormat.format(new Date()) + " " +  timeZoneAbbreviation ;

        String latLongString = context.getResources().getString(R.string.latitiude)
                + " " + latLong.getLatitude() + " " + context.getResources().getString(R.string.longitude) + " " + latLong.getLongitude();

        int startYCorAll = 20;
        // Each line ends 10 px from the right edge. Example: width 800 and text measuring 300
        // gives x = 490.
        int startXCorData = (int) (bitmap.getWidth() - paint.measureText(dateTakenString)) - 10;

        int startXCorLatLong = (int) (bitmap.getWidth() - paint.measureText(latLongString)) -10;
        // The second baseline is 5 px plus one text height below the first, e.g. 20+5+24 = 49 for
        // size 24.
        int startYCorLatLong = (int) (startYCorAll + 5 + paint.getTextSize());


        Rect rect = new Rect();
        // The box starts 10 px left of whichever line starts further left, so it covers the longer
        // line, and it ends 10 px below the second baseline.
        if (startXCorLatLong < startXCorData)
            rect.left = startXCorLatLong - 10;
        else
            rect.left = startXCorData - 10;
        rect.top = 0;
        rect.right = bitmap.getWidth();
        rect.bottom = startYCorLatLong + 10;

        canvas.drawRect(rect, rectPaint);

        canvas.drawText(dateTakenString, startXCorData, startYCorAll, paint);
        canvas.drawText(latLongString, startXCorLatLong, startYCorLatLong, paint);

    }

    /**
     * Splits on runs of whitespace and strips each part down to word characters, for use by the
     * initials loop above.
     */
    private String[] getTimeZoneArray(String string) {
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
