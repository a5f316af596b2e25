/*
 * Face holds the results for one detected face: five groups of scores, plus landmark points and an
 * id. Each group keeps a float array sized to its Classifiers enum and indexed by constant
 * ordinal. Package-private setters fill the arrays and public getters read them; a slot that was
 * never set reads as 0.0f. Emojis decodes its dominant slot into an EMOJI constant, and Appearance
 * maps its gender and glasses scores onto enums. The group fields are final, so each Face keeps
 * the same group objects for its whole life.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.graphics.PointF;

import java.util.Locale;

public class Face {
    /**
     * These are inner (non-static) class instances, so each group belongs to this Face. The
     * references are final, but the setters write into the arrays inside them.
     */
    public final Emotions emotions = new Emotions();
    public final Emojis emojis = new Emojis();
    public final Expressions expressions = new Expressions();
    public final Measurements measurements = new Measurements();
    public final Appearance appearance = new Appearance();
    /**
     * This is null until setFacePoints is called. getFacePoints returns this same array reference,
     * so a change to its elements is seen here too.
     */
    private PointF[] facePoints = null;
    /**
     * This defaults to 0 until setId is called.
     */
    private int faceId;




    public enum GLASSES {
        YES,
        NO
    }
    public enum GENDER {
        UNKNOWN,
        FEMALE,
        MALE
    }

    /**
     * Each constant carries a Unicode code point. getUnicode and getShortcode render it, and
     * fromFloat maps it back. UNKNOWN has a code point of its own rather than a sentinel value.
     */
    public enum EMOJI {

        RELAXED (0x0000263A),
        SMILEY (0x0001F603),
        LAUGHING (0x0001F606),
        KISSING (0x0001F617),
        DISAPPOINTED (0x0001F61E),
        RAGE (0x0001F621),
        SMIRK (0x0001F60F),
        WINK (0x0001F609),
        STUCK_OUT_TONGUE_WINKING_EYE (0x0001F61C),
        STUCK_OUT_TONGUE (0x0001F61B),
        FLUSHED (0x0001F633),
        SCREAM (0x0001F631),
        UNKNOWN (0x0001F610);

        private int value;

        EMOJI(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Character.toChars returns a surrogate pair for code points above 0xFFFF. So SMILEY gives
         * a two-char string, while RELAXED (0x263A) gives a single char.
         */
        public String getUnicode(){
            return new String(Character.toChars(getValue()));
        }

        public String getShortcode(){
            return ":" + this.name().toLowerCase(Locale.US) + ":";
        }

        /**
         * Maps a code point stored as a float back to its constant. Floats hold integers exactly
         * up to 2^24, so every value listed survives the round trip. The cast truncates, so
         * 128515.7f still maps to SMILEY (0x1F603 = 128515). Anything unmatched returns UNKNOWN,
         * including NaN, which converts to 0. Nothing is thrown.
         */
        static EMOJI fromFloat(float value){
            switch((int) value){
                case 0x0000263A:
                    return RELAXED;
                case 0x0001F603:
                    return SMILEY;
                case 0x0001F606:
                    return LAUGHING;
                case 0x0001F617:
                    return KISSING;
                case 0x0001F61E:
                    return DISAPPOINTED;
                case 0x0001F621:
                    return RAGE;
                case 0x0001F60F:
                    return SMIRK;
                case 0x0001F609:
                    return WINK;
                case 0x0001F61C:
                    return STUCK_OUT_TONGUE_WINKING_EYE;
                case 0x0001F61B:
                    return STUCK_OUT_TONGUE;
                case 0x0001F633:
                    return FLUSHED;
                case 0x0001F631:
                    return SCREAM;
                case 0x0001F610:
                    return UNKNOWN;
            }
            return UNKNOWN;
        }

    }

    /**
     * Returns the stored array itself, or null if none has been set.
     */
    public PointF[] getFacePoints() {
        return facePoints;
    }

    /**
     * @param facePoints An array of facial points.
     */
    void setFacePoints(PointF[] facePoints) {
        this.facePoints = facePoints;
    }

    public int getId() {
        return this.faceId;
    }

    public void setId(int faceId) {
        this.faceId = faceId;
    }


    public class Emotions {


        //member data
        float[] dataArray;

        Emotions(){
            dataArray = new float[Classifiers.Emotions.values().length];
        }
        /**
         * Overwrites the earlier score for that emotion; no history is kept.
         */
        void setEmotions(Classifiers.Emotions emotion, float score){dataArray[emotion.ordinal()]=score;}
        public float getAnger(){return dataArray[Classifiers.Emotions.ANGER.ordinal()];}
        public float getContempt(){return dataArray[Classifiers.Emotions.CONTEMPT.ordinal()];}
        public float getDisgust(){return dataArray[Classifiers.Emotions.DISGUST.ordinal()];}
        public float getEngagement(){return dataArray[Classifiers.Emotions.ENGAGEMENT.ordinal()];}
        public float getFear(){return dataArray[Classifiers.Emotions.FEAR.ordinal()];}
        public float getJoy(){return dataArray[Classifiers.Emotions.JOY.ordinal()];}
        public float getSadness(){return dataArray[Classifiers.Emotions.SADNESS.ordinal()];}
        public float getSurprise(){return dataArray[Classifiers.Emotions.SURPRISE.ordinal()];}
        public float getValence(){return dataArray[Classifiers.Emotions.VALENCE.ordinal()];}
        float getScore(Classifiers.Emotions emotion){return dataArray[emotion.ordinal()];}


    }

    public class Emojis {

        /**
         * The DOMINANT slot holds a code point stored as a float, not a score. The other slots
         * hold per-emoji scores.
         */
        float[] dataArray;

        Emojis(){
            dataArray = new float[Classifiers.Emojis.values().length];
        }


        void setEmojis(Classifiers.Emojis emoji, float score){dataArray[emoji.ordinal()]=score;}
        /**
         * An unset slot reads 0.0f, which matches no constant and so yields EMOJI.UNKNOWN. A
         * stored 128515.0f yields SMILEY.
         */
        public EMOJI getDominantEmoji(){return EMOJI.fromFloat(dataArray[Classifiers.Emojis.DOMINANT.ordinal()]);}
        public float getDominant(){return dataArray[Classifiers.Emojis.DOMINANT.ordinal()];}
        public float getRelaxed(){return dataArray[Classifiers.Emojis.RELAXED.ordinal()];}
        public float getSmiley(){return dataArray[Classifiers.Emojis.SMILEY.ordinal()];}
        public float getLaughing(){return dataArray[Classifiers.Emojis.LAUGHING.ordinal()];}
        public float getKissing(){return dataArray[Classifiers.Emojis.KISSING.ordinal()];}
        public float getDisappointed(){return dataArray[Classifiers.Emojis.DISAPPOINTED.ordinal()];}
        public float getRage(){return dataArray[Classifiers.Emojis.RAGE.ordinal()];}
        public float getSmirk(){return dataArray[Classifiers.Emojis.SMIRK.ordinal()];}
        public float getWink(){return dataArray[Classifiers.Emojis.WINK.ordinal()];}
        public float getStuckOutTongueWinkingEye(){return dataArray[Classifiers.Emojis.STUCK_OUT_TONGUE_WINKING_EYE.ordinal()];}
        public float getStuckOutTongue(){return dataArray[Classifiers.Emojis.STUCK_OUT_TONGUE.ordinal()];}
        public float getFlushed(){return dataArray[Classifiers.Emojis.FLUSHED.ordinal()];}
        public float getScream(){return dataArray[Classifiers.Emojis.SCREAM.ordinal()];}
        float getScore(Classifiers.Emojis emoji){return dataArray[emoji.ordinal()];}

    }

    public class Expressions {

        float[] dataArray;

        Expressions(){
            dataArray = new float[Classifiers.Expressions.values().length];
        }

        void setExpression(Classifiers.Expressions expression , float score){dataArray[expression.ordinal()]=score;}
        public float getAttention(){return dataArray[Classifiers.Expressions.ATTENTION.ordinal()];}
        public float getBrowFurrow(){return dataArray[Classifiers.Expressions.BROW_FURROW.ordinal()];}
        public float getBrowRaise(){return dataArray[Classifiers.Expressions.BROW_RAISE.ordinal()];}
        public float getChinRaise(){return dataArray[Classifiers.Expressions.CHIN_RAISE.ordinal()];}
        public float getEyeClosure(){return dataArray[Classifiers.Expressions.EYE_CLOSURE.ordinal()];}
        public float getInnerBrowRaise(){return dataArray[Classifiers.Expressions.INNER_BROW_RAISE.ordinal()];}
        public float getLipCornerDepressor(){return dataArray[Classifiers.Expressions.LIP_CORNER_DEPRESSOR.ordinal()];}
        public float getLipPress(){return dataArray[Classifiers.Expressions.LIP_PRESS.ordinal()];}
        public float getLipPucker(){return dataArray[Classifiers.Expressions.LIP_PUCKER.ordinal()];}
        public float getLipSuck(){return dataArray[Classifiers.Expressions.LIP_SUCK.ordinal()];}
        public float getMouthOpen(){return dataArray[Classifiers.Expressions.MOUTH_OPEN.ordinal()];}
        public float getNoseWrinkle(){return dataArray[Classifiers.Expressions.NOSE_WRINKLE.ordinal()];}
        public float getSmile(){return dataArray[Classifiers.Expressions.SMILE.ordinal()];}
        public float getSmirk(){return dataArray[Classifiers.Expressions.SMIRK.ordinal()];}
        public float getUpperLipRaise(){return dataArray[Classifiers.Expressions.UPPER_LIP_RAISE.ordinal()];}
        float getScore(Classifiers.Expressions expression){return dataArray[expression.ordinal()];}

    }

    public class Appearance{

        /**
         * Gender is stored as one of these coded floats, not as a probability. getGender matches
         * the stored value to a code within GENDER_COMPARISON_BUFFER.
         */
        static final float MALE_GENDER_VALUE = 1.0f;
        static final float FEMALE_GENDER_VALUE = 2.0f;
        static final float UNKNOWN_GENDER_VALUE = 0.0f;

        // Buffer used to handle small differences in floating point comparison.
        private final static float GENDER_COMPARISON_BUFFER = 0.02f;
        private float []dataArray;


        Appearance(){
            this.dataArray = new float[Classifiers.Appearance.values().length];
        }

        public void setAppearance(Classifiers.Appearance appearance , float score){dataArray[appearance.ordinal()]=score;}


        /**
         * NaN fails every comparison, so it is checked first. Otherwise the value is tested
         * against windows of ±0.02 around 2, 1 and 0. For example, 1.99 gives FEMALE and 1.01
         * gives MALE. A value outside all three windows, such as 1.5 or -1, falls through to the
         * UNKNOWN default. The windows do not overlap, so the order of the checks does not change
         * the result. An unset slot reads 0.0f and gives UNKNOWN.
         */
        public GENDER getGender(){
            float predictedValue = dataArray[Classifiers.Appearance.GENDER.ordinal()];
            if (Float.isNaN(predictedValue)){
                return GENDER.UNKNOWN;
            }else{
                GENDER returnValue = GENDER.UNKNOWN;
                if (predictedValue >= FEMALE_GENDER_VALUE - GENDER_COMPARISON_BUFFER && predictedValue <= FEMALE_GENDER_VALUE + GENDER_COMPARISON_BUFFER)
                {
                    returnValue = GENDER.FEMALE;
                } else if (predictedValue >= MALE_GENDER_VALUE - GENDER_COMPARISON_BUFFER && predictedValue <= MALE_GENDER_VALUE + GENDER_COMPARISON_BUFFER)
                {
                    returnValue = GENDER.MALE;
                }
                else if (predictedValue >= UNKNOWN_GENDER_VALUE - GENDER_COMPARISON_BUFFER && predictedValue <= UNKNOWN_GENDER_VALUE + GENDER_COMPARISON_BUFFER)
                {
                    returnValue = GENDER.UNKNOWN;
                }
                return returnValue;
            }

        }
        /**
         * NaN and an unset slot (0.0f) both give NO. Only values of 80.0 and above give YES.
         */
        public GLASSES getGlasses(){
            float predictedValue = dataArray[Classifiers.Appearance.GLASSES.ordinal()];
            if (Float.isNaN(predictedValue)){
                return GLASSES.NO;
            }
            else{
                // The threshold is inclusive: 80.0 is YES and 79.9 is NO.
                if (predictedValue >= 80.0f) {
                    return GLASSES.YES;
                }
                else {
                    return GLASSES.NO;
                }
            }

        }
        /**
         * A raw read by ordinal with no decoding, unlike getGender and getGlasses.
         */
        float getScore(Classifiers.Appearance appearance){
            return this.dataArray[appearance.ordinal()];

        }

    }

    public class Measurements {

       /**
        * Orientation has no array of its own. Its getters read YAW, ROLL and PITCH from this
        * Measurements' dataArray through Measurements.this, so values written by setMeasurements
        * show up there at once.
        */
       public Orientation orientation = new Orientation();

        float[] dataArray;

        Measurements(){
            dataArray = new float[Classifiers.Measurements.values().length];
        }

        void setMeasurements(Classifiers.Measurements measurement, float score){dataArray[measurement.ordinal()]=score;}

        public class Orientation {

            public float getYaw() {
                return Measurements.this.dataArray[Classifiers.Measurements.YAW.ordinal()];
            }

            public float getRoll() {
                return Measurements.this.dataArray[Classifiers.Measurements.ROLL.ordinal()];
            }

            public float getPitch() {
                return Measurements.this.dataArray[Classifiers.Measurements.PITCH.ordinal()];
            }

        }
        /**
         * This is public, unlike getScore in the other groups, so code outside the package can
         * read any measurement by its constant.
         */
        public float getScore(Classifiers.Measurements measurement){return dataArray[measurement.ordinal()] ;}

        public float getInterocularDistance(){
            return dataArray[Classifiers.Measurements.INTEROCULAR_DISTANCE.ordinal()];
        }
    }

}
