package com.ixmelix.android.affdex.sdk.detector;

import com.ixmelix.android.affdex.sdk.Frame;

import javax.inject.Inject;

/**
 * The percentage here counts images, not elapsed time.
 */
class ImageProcessor extends BaseProcessor {
    //the images counters are used to calculate percentFaceDetected
    private int imagesSinceStart;
    private int faceDetectionsSinceStart;

    @Inject
    ImageProcessor(AssetsHelper assetsHelper, AffdexFaceJNIWrapper wrapper){
        super(assetsHelper, wrapper);
        wrapper.setClassifierConfig(new ClassifierConfig(true));
    }

    @Override
    void start() {
        super.start();
        imagesSinceStart = 0;
        faceDetectionsSinceStart = 0;

        init();
    }

    /**
     * Send image to AFDEXFace
     */
    boolean processImage(Frame frame) {
        Frame.ByteArrayFrame byteArrayFrame;
        boolean faceFound;
        if(frame instanceof Frame.BitmapFrame){
            //turn from bitmap -> byte[] -> ByteArrayFrame
            Frame.BitmapFrame bitmapFrame = (Frame.BitmapFrame)frame;
            byteArrayFrame = bitmapFrame.toByteArrayFrame();
            // frame is replaced, so processResults below receives the converted ByteArrayFrame.
            frame = byteArrayFrame;
            faceFound = getAffdexFaceObj().processImage(byteArrayFrame);

        }else{
            //cast working frame to ByteArrayFrame
            byteArrayFrame = (Frame.ByteArrayFrame)frame;
            faceFound = getAffdexFaceObj().processImage(byteArrayFrame);
        }
        // Every image counts toward the total, whether or not a face was found in it.
        imagesSinceStart++;
        if(faceFound)
            faceDetectionsSinceStart++;

        processResults(0.0f, faceFound, frame);

        return faceFound;

    }

    /**
     * Calculate the percentFaceDetected using faceDetectionsSinceStart/imagesSinceStart to calculate the percentage
     * @return The percentage of images where a face was found.
     */
    @Override
    protected float getPercentFaceDetected() {
        // The float cast avoids integer division: 3 faces in 4 images give 75, not 0. No image
        // yet gives 0 instead of dividing zero by zero.
        if (imagesSinceStart == 0) {
            return 0.0f;
        }
        return ((float)faceDetectionsSinceStart/imagesSinceStart)*100;
    }
}
