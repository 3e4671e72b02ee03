package com.belremex.sdk.android.blurdetection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.handler.BlurDetectionHandler;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Handles OpenCV3 Library Installation routine and blur detection algorithm processing.
 *
 * Main method:
 *
 *	- checkImageIsBlurry() - reports true through the callback when image is of blurry quality
 */
public class OpenCVHelper implements BlurDetectionHandler {

    /**
     * Handles OpenCV library load
     *
     * @param context current context
     * @param imageData bitmap of the image that is currently being evaluated
     * @param result callback OnSuccess called after the evaluate result, true specifies that the image is blurry
     */
    @Override
    public void evaluateBlur(final Context context, final Bitmap imageData, final OnSuccess result) {
        BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS: {
                        // Only this status reaches the evaluation, so this class calls result only
                        // after a successful load.
                        checkImageIsBlurry(context, imageData, result);
                    }
                    break;
                    default: {
                        super.onManagerConnected(status);
                    }
                    break;
                }
            }
        };
        // Tries the statically bundled library first. If that fails, the async manager load runs
        // on the UI thread, so context must then be an Activity.
        if (!OpenCVLoader.initDebug()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenCVLoader.initAsync("3.0.0", context, mLoaderCallback);
                }
            });
        } else {
            // With the static load working, evaluation runs synchronously on the caller's thread.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Handles blur detection algorithm processing
     *
     * @param context current context
     * @param imageData bitmap of the image that is currently being evaluated
     * @param result callback OnSuccess called after the evaluate result, true specifies that the image is blurry
     */
    private void checkImageIsBlurry(Context context, Bitmap imageData, final OnSuccess result) {
        boolean score=false;
        int threshhold = -6118750;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Works on a copy so that recycling below never touches the caller's bitmap.
        Bitmap bmp32 = convertToARGBBitmap(imageData);
        int l = CvType.CV_8UC1; // 8-bit grey scale image
        Mat matImage = new Mat();
        Utils.bitmapToMat(bmp32, matImage);
        // Convert the color
        Mat matImageGrey = new Mat();
        Imgproc.cvtColor(matImage, matImageGrey, Imgproc.COLOR_BGR2GRAY);
        // Create new Bitmap
        Bitmap greyBitmap32 = Bitmap.createBitmap(bmp32);
        Mat destination = new Mat();
        Utils.bitmapToMat(greyBitmap32, destination);
        Mat mLaplacian = new Mat();
        destination.convertTo(mLaplacian, l);
        // 8-bit output saturates negative Laplacian responses to zero.
        Imgproc.Laplacian(matImageGrey, mLaplacian, CvType.CV_8U);
        Mat dest = new Mat();
        mLaplacian.convertTo(dest, l); // Converting the image to 8-bit grey scale
        Bitmap laplacianBitmap32 = Bitmap.createBitmap(dest.cols(), dest.rows(),
                Bitmap.Config.ARGB_8888);
        // The single-channel Mat becomes opaque grey ARGB pixels. Because alpha is the same for
        // every pixel, comparing the signed packed ints ranks them by grey level.
        Utils.matToBitmap(dest, laplacianBitmap32);
        int[] histogramArray=new int[laplacianBitmap32.getHeight()*laplacianBitmap32.getWidth()];
        laplacianBitmap32.getPixels(histogramArray, 0, laplacianBitmap32.getWidth(), 0, 0, laplacianBitmap32.getWidth(), laplacianBitmap32.getHeight());
        matImage.release();
        matImageGrey.release();
        destination.release();
        mLaplacian.release();
        dest.release();
        if (context!=null){
            // The resource value overrides the default. A non-integer string makes parseInt throw
            // NumberFormatException.
            threshhold=Integer.parseInt(context.getResources().getString(R.string.opencv_threshold));
        }
        int max=-16777216;
        for(int pixels:histogramArray)
        {
            if (pixels>max) {max=pixels;}
        }

        // A peak at or below the threshold means blurry, which reports true.
        if (max<threshhold || max==threshhold) {score=true;} else {score=false;}

        // Frees only the bitmaps created here, and imageData stays usable.
        if (bmp32!=null) bmp32.recycle();
        if (greyBitmap32!=null) greyBitmap32.recycle();
        if (laplacianBitmap32!=null) laplacianBitmap32.recycle();

        result.success(score);
    }

    /**
     * Transforms Bitmap to ARGB_8888 format
     *
     * @param imageToConvert bitmap to convert
     * @return converted Bitmap
     */
    private Bitmap convertToARGBBitmap(Bitmap imageToConvert){
        return imageToConvert.copy(Bitmap.Config.ARGB_8888, true);
    }
}
