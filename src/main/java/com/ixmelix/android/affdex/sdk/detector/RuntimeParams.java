/*
 * Holds the three values the wrapper passes to the engine's start. They are set once in the
 * constructor and never change.
 */
package com.ixmelix.android.affdex.sdk.detector;

import java.io.File;

/**
 * What the face engine is started with: the folder of its classifiers, the face detector to use
 * and the most faces to look for in a frame.
 */
class RuntimeParams {
    private final File classifierDir;
    private final String faceDetectorName;
    private final int maxNumFaces;

    RuntimeParams(File classifierDir, String faceDetectorName, int maxNumFaces) {
        this.classifierDir = classifierDir;
        this.faceDetectorName = faceDetectorName;
        this.maxNumFaces = maxNumFaces;
    }

    File getClassifierDir() {
        return classifierDir;
    }

    String getFaceDetectorName() {
        return faceDetectorName;
    }

    int getMaxNumFaces() {
        return maxNumFaces;
    }
}
