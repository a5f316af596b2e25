/*
 * Drives one engine instance for a detector. setClassifierConfig must be called before any
 * classifier setter, getter or initWithParams, or they throw NullPointerException. initWithParams
 * takes a snapshot of the enabled classifiers and starts the engine with their ids. processImage
 * records how many faces the engine found, and getFaces reads that count and the same snapshot.
 * Scores are therefore for the last frame processed, and a classifier enabled after the start is
 * not scored until initWithParams runs again.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.graphics.PointF;

import com.ixmelix.android.affdex.sdk.Frame;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The Java side of the face engine: keeps the classifier choice, starts the engine with the
 * enabled classifiers, hands it frames and turns what it found into Face objects.
 */
class AffdexFaceJNIWrapper {
    private final NativeFaceEngine engine = new NativeFaceEngine();
    private ClassifierConfig classifierConfig;
    // The classifiers that the engine was started with.
    private List<Classifiers.Classifier> scoredClassifiers = new ArrayList<>();
    private boolean isInitialized;
    /**
     * The face count from the last processFrame call; getFaces builds one Face for each index from
     * 0 to numFaces-1.
     */
    private int numFaces;

    @Inject
    AffdexFaceJNIWrapper() {
    }

    void setClassifierConfig(ClassifierConfig classifierConfig) {
        this.classifierConfig = classifierConfig;
    }

    void setDetectClassifier(Classifiers.Classifier classifier, boolean detect) {
        classifierConfig.setDetectClassifier(classifier, detect);
    }

    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        return classifierConfig.getDetectClassifier(classifier);
    }

    /**
     * Starts the engine with the enabled classifiers. Returns the engine's status, 0 when started.
     */
    int initWithParams(RuntimeParams params) {
        // Replaces the list that getFaces scores, so the enabled set is fixed from this call
        // onward.
        scoredClassifiers = classifierConfig.getEnabledClassifiers();
        String[] scoredIds = new String[scoredClassifiers.size()];
        for (int i = 0; i < scoredIds.length; i++) {
            scoredIds[i] = classifierConfig.getClassifierId(scoredClassifiers.get(i));
        }
        int status = engine.start(params.getClassifierDir().getPath(), params.getFaceDetectorName(),
                params.getMaxNumFaces(), scoredIds);
        // Only status 0 counts as started. cleanup clears the flag again.
        isInitialized = status == 0;
        return status;
    }

    boolean getIsInitialized() {
        return isInitialized;
    }

    /**
     * A frame of a stream. The engine scores each frame by itself, so the time is not handed on.
     */
    boolean pushFrame(Frame.ByteArrayFrame frame, float timestamp) {
        return processImage(frame);
    }

    boolean processImage(Frame.ByteArrayFrame frame) {
        // The last argument is true for RGBA and false for any other format, which here means
        // NV12.
        numFaces = engine.processFrame(frame.getByteArray(), frame.getWidth(), frame.getHeight(),
                frame.getColorFormat() == Frame.COLOR_FORMAT.RGBA);
        return numFaces > 0;
    }

    /**
     * The faces found in the last frame. The engine does not turn frames, so its points already
     * stand in the frame's orientation, whatever rotatePoints asks.
     */
    List<Face> getFaces(boolean rotatePoints) {
        List<Face> faces = new ArrayList<>(numFaces);
        for (int i = 0; i < numFaces; i++) {
            Face face = new Face();
            face.setId(engine.getFaceId(i));
            float[] xy = engine.getFacePoints(i);
            // The engine returns interleaved coordinates x0, y0, x1, y1 and so on, so 8 floats
            // become 4 points. An odd trailing value would be dropped.
            PointF[] points = new PointF[xy.length / 2];
            for (int p = 0; p < points.length; p++) {
                points[p] = new PointF(xy[2 * p], xy[2 * p + 1]);
            }
            face.setFacePoints(points);
            for (Classifiers.Classifier classifier : scoredClassifiers) {
                // Each score is fetched by classifier id for face index i, in the order of the
                // snapshot.
                setScore(face, classifier, engine.getScore(i, classifierConfig.getClassifierId(classifier)));
            }
            faces.add(face);
        }
        return faces;
    }

    void reset() {
        engine.reset();
    }

    void cleanup() {
        engine.release();
        isInitialized = false;
    }

    /**
     * Chooses the Face section by classifier kind. Anything that is not one of the first four
     * kinds is cast to Measurements.
     */
    private static void setScore(Face face, Classifiers.Classifier classifier, float score) {
        if (classifier instanceof Classifiers.Emotions) {
            face.emotions.setEmotions((Classifiers.Emotions) classifier, score);
        } else if (classifier instanceof Classifiers.Emojis) {
            face.emojis.setEmojis((Classifiers.Emojis) classifier, score);
        } else if (classifier instanceof Classifiers.Expressions) {
            face.expressions.setExpression((Classifiers.Expressions) classifier, score);
        } else if (classifier instanceof Classifiers.Appearance) {
            face.appearance.setAppearance((Classifiers.Appearance) classifier, score);
        } else {
            face.measurements.setMeasurements((Classifiers.Measurements) classifier, score);
        }
    }
}
