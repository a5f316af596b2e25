/*
 * Holds an on/off detection setting for every classifier constant and looks up each classifier's
 * id for one fixed mode, static or causal. The constructor adds all Emotions, Emojis, Expressions
 * and Appearance constants as off and all Measurements as on, so a new config reports only the
 * four head measurements as enabled. Callers change entries with setDetectClassifier, and
 * getEnabledClassifiers then collects the keys still set to true.
 */
package com.ixmelix.android.affdex.sdk.detector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ClassifierConfig {

    /**
     * Fixed at construction, this flag selects which of each classifier's two ids getClassifierId
     * returns.
     */
    private boolean isStatic;
    /**
     * Keys are constants from several enums that share the Classifier type, and since put replaces
     * an existing entry, each constant appears once.
     */
    HashMap<Classifiers.Classifier, Boolean> classifierDetectMap = new HashMap<>();

    ClassifierConfig(boolean isStatic) {
        this.isStatic = isStatic;

        //Emotions
        for(Classifiers.Emotions emotion: Classifiers.Emotions.values()) {
            classifierDetectMap.put(emotion, false);
        }

        //Emojis
        for(Classifiers.Emojis emoji: Classifiers.Emojis.values()) {
            classifierDetectMap.put(emoji, false);
        }

        //Expressions
        for(Classifiers.Expressions expression: Classifiers.Expressions.values()) {
            classifierDetectMap.put(expression, false);
        }

        //Appearance
        for(Classifiers.Appearance appearance: Classifiers.Appearance.values()) {
            classifierDetectMap.put(appearance, false);
        }

        //Measurements
        for(Classifiers.Measurements measurement: Classifiers.Measurements.values()) {
            classifierDetectMap.put(measurement, true);
        }
    }

    boolean isStatic() {
        return isStatic;
    }

    String getClassifierId(Classifiers.Classifier classifier) {
        return classifier.getId(isStatic());
    }

    void setDetectClassifier(Classifiers.Classifier classifier, boolean detect) {
        classifierDetectMap.put(classifier, detect);
    }

    boolean getDetectClassifier(Classifiers.Classifier classifier) {
        // The stored Boolean is unboxed, so the classifier must already be a key; this holds for
        // every constant of the five enums because the constructor puts them all.
        return classifierDetectMap.get(classifier);
    }

    List<Classifiers.Classifier> getEnabledClassifiers() {
        // The result follows HashMap iteration order, not enum declaration order; the capacity
        // fits the case where every entry is enabled.
        List<Classifiers.Classifier> enabledClassifiers = new ArrayList<>(classifierDetectMap.size());
        for(Classifiers.Classifier key: classifierDetectMap.keySet()) {
            if(classifierDetectMap.get(key)) {
                enabledClassifiers.add(key);
            }
        }
        return enabledClassifiers;
    }
}
