/*
 * Holds the face engine's start parameters, built for a face detector mode, with nothing added to
 * RuntimeParams.
 */
package com.ixmelix.android.affdex.sdk.detector;

import java.io.File;

/**
 * The face engine's start parameters as a face detector mode builds them.
 */
class AffdexFaceParams extends RuntimeParams {

    AffdexFaceParams(File classifierDir, String faceDetectorName, int maxNumFaces) {
        super(classifierDir, faceDetectorName, maxNumFaces);
    }
}
