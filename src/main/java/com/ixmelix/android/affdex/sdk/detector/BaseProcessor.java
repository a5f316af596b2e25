/*
 * Base for frame processors that drive a native face engine through a JNI wrapper and turn its
 * output into listener callbacks. The detection mode and maximum face count must be set before
 * init(), which asks the assets helper for the classifier directory, builds runtime parameters
 * from them and initializes the engine. After detection on a frame, processResults pulls faces,
 * rescales their points to the original bitmap, hands them to the image listener, then calls
 * processFaceDetection. That method reports face start or stop only when the found state changes
 * from the previous frame. stop() cleans up the engine, and reset() resets it and clears the
 * remembered state.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract class BaseProcessor {

    AssetsHelper assetsHelper;
    private AffdexFaceJNIWrapper affdexFaceObj;
    private Detector.FaceListener faceListener;
    private Detector.ImageListener imageListener;
    /**
     * Remembers whether the previous frame had a face so that start and stop callbacks fire only
     * on a change; start() and reset() clear it to false.
     */
    private boolean lastFrameDetectedFace;

    private Frame.COLOR_FORMAT colorType = Frame.COLOR_FORMAT.RGBA;

    /**
     * Read by init(), so it must be set first, or calling toParams on a null mode throws a
     * NullPointerException.
     */
    private Detector.FaceDetectorMode faceDetectionMode;
    private int maxNumFaces;

    //whether the face points returned by the engine should be rotated
    private boolean rotatePoints;

    private static final String CLASSIFIERS_DIR = "Classifiers";

    BaseProcessor(AssetsHelper assetsHelper, AffdexFaceJNIWrapper jniWrapper) {
        if (null == assetsHelper) {
            throw new NullPointerException("assetsHelper must be non-null");
        }
        if(null == jniWrapper) {
            throw new NullPointerException("jniWrapper must be non-null");
        }
        this.affdexFaceObj = jniWrapper;
        this.assetsHelper = assetsHelper;
    }

    void setFaceDetectionMode(Detector.FaceDetectorMode mode){
        this.faceDetectionMode = mode;
    }

    void setMaxNumFaces(int maxNumFaces){
        this.maxNumFaces = maxNumFaces;
    }

    void start() {
        lastFrameDetectedFace = false;
    }

    void reset() {
        affdexFaceObj.reset();
        lastFrameDetectedFace = false;
    }

    abstract float getPercentFaceDetected();

    AffdexFaceJNIWrapper getAffdexFaceObj() {
        return affdexFaceObj;
    }

    Detector.FaceListener getFaceListener() {
        return faceListener;
    }
    void setFaceListener(Detector.FaceListener faceListener) {
        this.faceListener = faceListener;
    }

    Detector.ImageListener getImageListener() {
        return imageListener;
    }

    void setImageListener(Detector.ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    boolean getLastFrameDetectedFace() {
        return lastFrameDetectedFace;
    }

    void setDetectClassifier(Classifiers.Classifier classifier, boolean detect) {
        affdexFaceObj.setDetectClassifier(classifier, detect);
    }

    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        return affdexFaceObj.getDetectClassifier(classifier);
    }

    void init() throws AffdexException {
        // Let's gather the file path's for the classifiers
        File classifierManifestFile = assetsHelper.copyAssetsContent(CLASSIFIERS_DIR, false);
        // The versioned classifier directory is resolved from the manifest file path returned by
        // the copy step, so the copy must come first.
        File root = assetsHelper.getVersionedDestDir(CLASSIFIERS_DIR, classifierManifestFile.getPath());
        RuntimeParams runtimeParams = faceDetectionMode.toParams(root, maxNumFaces);

        //Initialize the underlying engine
        if(0 != affdexFaceObj.initWithParams(runtimeParams)) {
            throw new AffdexException("Error initializing (initWithParams), aborting.");
        }
    }

    void processResults(float timestamp, boolean isFaceFound, Frame inputFrame) {
        if(null != getImageListener()) {
            // When no face is found, the listener still receives this empty list.
            List<Face> faceData = new ArrayList<>();

            if(isFaceFound){
                faceData = affdexFaceObj.getFaces(rotatePoints);

                //scale the points to the original bitmap's resolution
                Bitmap orientedBitmap = inputFrame.getOriginalBitmapFrame();
                if (null != orientedBitmap) {
                    for (Face face : faceData) {
                        PointF[] points = face.getFacePoints();

                        // With a 1280-pixel-wide original bitmap and a 640-wide frame, the ratio
                        // is 2.0, so a point at x=100 becomes x=200. The ratios are the same for
                        // every face in the frame.
                        float widthRatio = orientedBitmap.getWidth()/((float) inputFrame.getWidth());
                        float heightRatio = orientedBitmap.getHeight()/((float) inputFrame.getHeight());

                        for(int i = 0; i < points.length; i++) {
                            points[i].x = points[i].x*widthRatio;
                            points[i].y = points[i].y*heightRatio;
                        }

                        // The same array, scaled in place, is written back to the face.
                        face.setFacePoints(points);
                    }
                }
            }

            // Image results are delivered before processFaceDetection, so a frame's data reaches
            // the image listener before any start or stop event for that frame.
            getImageListener().onImageResults(faceData, inputFrame, timestamp);
        }
        processFaceDetection(timestamp, isFaceFound);
    }

    void processFaceDetection(float timestamp, boolean isFaceFound) {
        // A frame sequence of false then true calls onFaceDetectionStarted once, and a further
        // true frame calls nothing. The flag is updated even when no face listener is set.
        if(lastFrameDetectedFace != isFaceFound){
            lastFrameDetectedFace = isFaceFound;
            if(getFaceListener() != null){
                if(isFaceFound)
                    getFaceListener().onFaceDetectionStarted();
                else
                    getFaceListener().onFaceDetectionStopped();
            }
        }
    }

    void stop() {
        // The face flag is left as it is here; start() clears it.
        affdexFaceObj.cleanup();
    }

    boolean getIsInitialized() {
        return affdexFaceObj.getIsInitialized();
    }

    Frame.COLOR_FORMAT getColorType() {
        return colorType;
    }

    void setColorType(Frame.COLOR_FORMAT newColorType) {
        colorType = newColorType;
    }

    /**
     * Passed to getFaces in processResults.
     */
    void setRotatePoints(boolean rotatePoints){this.rotatePoints = rotatePoints;}

}
