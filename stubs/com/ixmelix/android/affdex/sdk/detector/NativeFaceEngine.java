/*
 * STAND-IN for the native face engine, the library that AffdexFaceJNIWrapper calls on a device.
 * That engine can't be had here; this plain stand-in lets the project's code run. It finds at most
 * one "face" a frame: the bounding box of the pixels whose luminance differs clearly from the
 * frame's first pixel. The box's corners are the face's points, and every classifier that the
 * engine was started with scores the mean luminance inside the box, scaled to 0-100.
 */
package com.ixmelix.android.affdex.sdk.detector;

import java.io.File;
import java.util.Arrays;
import java.util.List;

class NativeFaceEngine {
    /** The least luminance difference from the first pixel that counts as part of a face. */
    private static final int CLEAR_DIFFERENCE = 32;

    private List<String> classifierIds = Arrays.asList();
    private int maxFaces;
    private boolean faceFound;
    private int faceId = -1;
    private float[] facePoints;
    private float score;

    /** Returns 0 when started, 1 when the classifier folder does not exist. */
    int start(String classifierDir, String faceDetectorName, int maxFaces, String[] classifierIds) {
        if (!new File(classifierDir).isDirectory()) {
            return 1;
        }
        this.maxFaces = maxFaces;
        this.classifierIds = Arrays.asList(classifierIds);
        return 0;
    }

    /**
     * Looks for a face in an RGBA frame or, when rgba is false, a YUV frame whose luminance plane
     * comes first. Returns the number of faces found.
     */
    int processFrame(byte[] pixels, int width, int height, boolean rgba) {
        int first = luminance(pixels, 0, rgba);
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luminance(pixels, y * width + x, rgba) - first) >= CLEAR_DIFFERENCE) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        boolean found = maxX >= 0 && maxFaces > 0;
        if (found) {
            if (!faceFound) {
                faceId++;
            }
            facePoints = new float[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            long sum = 0;
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    sum += luminance(pixels, y * width + x, rgba);
                }
            }
            score = sum * 100f / (255f * (maxX - minX + 1) * (maxY - minY + 1));
        }
        faceFound = found;
        return found ? 1 : 0;
    }

    /** A face keeps its id while it is found in frame after frame. */
    int getFaceId(int face) {
        return faceId;
    }

    /** The face's points as x, y pairs. */
    float[] getFacePoints(int face) {
        return facePoints;
    }

    /** The face's score for a classifier that the engine was started with, else 0. */
    float getScore(int face, String classifierId) {
        return classifierIds.contains(classifierId) ? score : 0f;
    }

    /** Forgets the face being tracked, so the next face found gets a new id. */
    void reset() {
        faceFound = false;
    }

    void release() {
        classifierIds = Arrays.asList();
        faceFound = false;
    }

    private static int luminance(byte[] pixels, int index, boolean rgba) {
        if (!rgba) {
            return pixels[index] & 0xFF;
        }
        int i = index * 4;
        return (299 * (pixels[i] & 0xFF) + 587 * (pixels[i + 1] & 0xFF) + 114 * (pixels[i + 2] & 0xFF)) / 1000;
    }
}
