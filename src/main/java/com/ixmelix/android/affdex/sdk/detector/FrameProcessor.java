/*
 * Pushes a stream of frames through the native face object and tracks what share of the elapsed
 * timestamp span had a face. processFaceDetection records the first and latest timestamps and adds
 * up each span from a face appearing to its disappearing. reset folds the current span into
 * cumulative totals, so getPercentFaceDetected keeps counting across resets. start sets the -1
 * sentinels that the timing logic reads as "nothing yet".
 */
package com.ixmelix.android.affdex.sdk.detector;

import com.ixmelix.android.affdex.sdk.Frame;

import javax.inject.Inject;

class FrameProcessor extends BaseProcessor {

    /**
     * -1.0f means no frame has been seen since start or the last reset. A real timestamp of
     * exactly -1 would also read as unset.
     */
    float startTime;
    float timeOfLastStartOfFaceDetection;
    private float faceDetectionDuration;
    private float cumulativeFaceDetectionDuration;
    private float percentFaceDetected;
    private float cumulativeTime;
    private float timeOfLastFrame;

    @Inject
    FrameProcessor(AssetsHelper assetsHelper, AffdexFaceJNIWrapper wrapper){
        super(assetsHelper, wrapper);
        // FrameProcessor passes false here where ImageProcessor passes true.
        wrapper.setClassifierConfig(new ClassifierConfig(false));
    }

    @Override
    void start() {
        super.start();
        cumulativeTime = 0.0f;
        cumulativeFaceDetectionDuration = 0.0f;
        percentFaceDetected = 0.0f;
        startTime = -1.0f;
        timeOfLastStartOfFaceDetection = -1.0f;
        faceDetectionDuration = 0.0f;

        init();
    }



    boolean pushFrame(Frame frame, float timeStamp){
        boolean faceFound;
        Frame.ByteArrayFrame byteArrayFrame;
        // Any frame that is not a ByteArrayFrame is cast to BitmapFrame, so any other Frame
        // subtype throws ClassCastException.
        if(frame instanceof Frame.ByteArrayFrame){
            byteArrayFrame = (Frame.ByteArrayFrame)frame;
            faceFound = getAffdexFaceObj().pushFrame(byteArrayFrame, timeStamp);

        }else{
            //turn from bitmap -> byte[] -> ByteArrayFrame
            Frame.BitmapFrame bitmapFrame = (Frame.BitmapFrame)frame;
            byteArrayFrame = bitmapFrame.toByteArrayFrame();
            faceFound = getAffdexFaceObj().pushFrame(byteArrayFrame, timeStamp);


        }
        // processResults receives the original frame, not the converted byte array.
        processResults(timeStamp, faceFound, frame);
        return faceFound;
    }

    @Override
    void reset() {
        resetPercentFaceDetected();
        super.reset();
    }
    /**
     * Example: a session starting at 2, last frame at 6, with a face present since 4.
     * cumulativeTime gains 4, cumulativeFaceDetectionDuration gains 2, and both sentinels return
     * to -1.
     */
    void resetPercentFaceDetected() {
        if (-1.0f != startTime){
            cumulativeTime += timeOfLastFrame - startTime;
            startTime = -1.0f;
        }

        if (-1.0f != timeOfLastStartOfFaceDetection)
        {
            if ( this.getLastFrameDetectedFace()){
                faceDetectionDuration += timeOfLastFrame - timeOfLastStartOfFaceDetection;
            }
            cumulativeFaceDetectionDuration += faceDetectionDuration;
            timeOfLastStartOfFaceDetection = -1.0f;
            faceDetectionDuration = 0.0f;
        }
    }

    @Override
    void processFaceDetection(float timeStamp, boolean faceFound){
        //call parent method
        boolean wasFaceFound = this.getLastFrameDetectedFace();
        super.processFaceDetection(timeStamp, faceFound);

        if (-1.0f == startTime){
            startTime = timeStamp;
        }

        timeOfLastFrame = timeStamp;

        // Example: a face appearing at 1 and lost at 4 adds 3.
        if (wasFaceFound != faceFound)
        {
            if (faceFound)
            {
                timeOfLastStartOfFaceDetection = timeStamp;
            }
            else
            {
                faceDetectionDuration += timeStamp - timeOfLastStartOfFaceDetection;
            }
        }
    }

    @Override
    float getPercentFaceDetected(){
        float totalElapsedTime = timeOfLastFrame - startTime;
        // The face's open span is counted here only, not stored, so that every call agrees.
        float openFaceDuration = 0.0f;

        if (0.0f == totalElapsedTime) {
            percentFaceDetected = 0.0f;
        }
        else {
            if (-1.0f != timeOfLastStartOfFaceDetection) {
                if (this.getLastFrameDetectedFace())
                {
                    openFaceDuration = timeOfLastFrame - timeOfLastStartOfFaceDetection;
                }
                else if (0.0f == faceDetectionDuration) {
                    //face is not detected, yet no face has been detected, so the size of faceDetectionDuration is 0.
                    //we will therefore use totalElapsedTime as the size of that gap
                    faceDetectionDuration = totalElapsedTime;
                }
            }
            // Example: first frame at 0, last at 4, one closed span of 3 and no cumulative totals
            // gives 3 / 4 * 100 = 75.
            percentFaceDetected = (faceDetectionDuration + openFaceDuration + cumulativeFaceDetectionDuration) / (totalElapsedTime + cumulativeTime) * 100.0f;
        }

        return  percentFaceDetected;
    }


}
