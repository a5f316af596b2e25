/*
 * Defines the classifiers as enums that share one interface, where each constant carries two id
 * strings, one for static mode and one for causal mode. ClassifierConfig passes its mode flag to
 * getId, so the same constant gives different ids depending on that flag. In every enum, getId
 * returns staticId when the flag is true and causalId when it is false. The Emojis enum also maps
 * numeric code points back to constants through fromFloat.
 */
package com.ixmelix.android.affdex.sdk.detector;

class Classifiers {
    /**
     * Gives constants from different enums one common key type; getId(true) must return the
     * static-mode id.
     */
    interface Classifier {
        String getId(boolean isStatic);
    }

    enum Emotions implements Classifier{
        ANGER("angerct_static", "angerct_causal"),
        CONTEMPT("contemptct_static", "contemptct_causal"),
        DISGUST("disgustct_static", "disgustct_causal"),
        ENGAGEMENT("expressivenessct_linear_static", "expressivenessct_linear_causal"),
        FEAR("fearct_static", "fearct_causal"),
        JOY("joyct_static", "joyct_causal"),
        SADNESS("sadnessct_static", "sadnessct_causal"),
        SURPRISE("surprisect_static", "surprisect_causal"),
        VALENCE("valencect_linear_static", "valencect_linear_causal");

        /**
         * Set once per constant from its two constructor arguments; for example, JOY gives
         * joyct_static when isStatic is true and joyct_causal otherwise.
         */
        String staticId;
        String causalId;

        Emotions(String staticId, String causalId){
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getId(boolean isStatic) {
            // This is a plain boolean choice with no lookup, so it cannot fail for any constant.
            return isStatic ? staticId : causalId;
        }
    }

    /**
     * Each emoji id adds an emoji_linear segment, and its two mode ids differ only in the final
     * static or causal suffix.
     */
    enum Emojis implements Classifier{
        DOMINANT("dominantEmoji_linear_static","dominantEmoji_linear_causal"),
        RELAXED("relaxedct_emoji_linear_static","relaxedct_emoji_linear_causal"),
        SMILEY("smileyct_emoji_linear_static","smileyct_emoji_linear_causal"),
        LAUGHING("laughingct_emoji_linear_static","laughingct_emoji_linear_causal"),
        KISSING("kissingct_emoji_linear_static","kissingct_emoji_linear_causal"),
        DISAPPOINTED("disappointedct_emoji_linear_static","disappointedct_emoji_linear_causal"),
        RAGE("ragect_emoji_linear_static","ragect_emoji_linear_causal"),
        SMIRK("smirkct_emoji_linear_static","smirkct_emoji_linear_causal"),
        WINK("winkct_emoji_linear_static","winkct_emoji_linear_causal"),
        STUCK_OUT_TONGUE_WINKING_EYE("stuck_out_tongue_winking_eyect_emoji_linear_static","stuck_out_tongue_winking_eyect_emoji_linear_causal"),
        STUCK_OUT_TONGUE("stuck_out_tonguect_emoji_linear_static","stuck_out_tonguect_emoji_linear_causal"),
        FLUSHED("flushedct_emoji_linear_static","flushedct_emoji_linear_causal"),
        SCREAM("screamct_emoji_linear_static","screamct_emoji_linear_causal");

        String staticId;
        String causalId;

        Emojis(String staticId, String causalId){
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getId(boolean isStatic) {
            return isStatic? staticId : causalId;
        }

        // Maps a Unicode code point to its emoji classifier
        static Emojis fromFloat(float emojiNum) throws IllegalArgumentException{
            // The cast truncates toward zero. So 128515.0f becomes 0x1F603 and returns SMILEY, and
            // 9786.9f still becomes 0x263a and returns RELAXED. NaN becomes 0 and reaches the
            // exception. A float holds every integer up to 2^24 exactly, so all of these code
            // points survive the float conversion unchanged.
            switch((int) emojiNum){
                // Each case matches the truncated int value. No case yields DOMINANT, so fromFloat
                // never returns that constant.
                case (0x263a) : return RELAXED;
                case (0x1f603) : return SMILEY;
                case (0x1F606) : return LAUGHING;
                case (0x1F617) : return KISSING;
                case (0x1F61E) : return DISAPPOINTED;
                case (0x1F621) : return RAGE;
                case (0x1F60F) : return SMIRK;
                case (0x1F609) : return WINK;
                case (0x1F61C) : return STUCK_OUT_TONGUE_WINKING_EYE;
                case (0x1F61B) : return STUCK_OUT_TONGUE;
                case (0x1F633) : return FLUSHED;
                case (0x1F631) : return SCREAM;
                // Any value not listed above ends here, including 0 from NaN. The message shows
                // the untruncated float, so 1.5 is printed as 1.5 rather than 1.
                default: throw new IllegalArgumentException("unknown emoji value " + emojiNum);
            }
        }
    }

    enum Expressions implements Classifier{
        /**
         * ATTENTION uses the same unfiltered id for both modes, so getId returns it whatever the
         * flag is.
         */
        ATTENTION("attentionct_unfiltered","attentionct_unfiltered"),
        /**
         * Most expression ids are built on a numeric code rather than the constant name; for
         * example, BROW_FURROW resolves to au04ct_linear_causal in causal mode.
         */
        BROW_FURROW("au04ct_linear_static","au04ct_linear_causal"),
        BROW_RAISE("au02ct_linear_static","au02ct_linear_causal"),
        CHIN_RAISE("au17ct_linear_static","au17ct_linear_causal"),
        EYE_CLOSURE("eye_closurect_linear_static","eye_closurect_linear_causal"),
        INNER_BROW_RAISE("au01ct_linear_static","au01ct_linear_causal"),
        LIP_CORNER_DEPRESSOR("au15ct_linear_static","au15ct_linear_causal"),
        LIP_PRESS("au24ct_linear_static","au24ct_linear_causal"),
        LIP_PUCKER("au18ct_linear_static","au18ct_linear_causal"),
        LIP_SUCK("au28ct_linear_static","au28ct_linear_causal"),
        MOUTH_OPEN("au25ct_linear_static","au25ct_linear_causal"),
        NOSE_WRINKLE("au09ct_linear_static","au09ct_linear_causal"),
        SMILE("smilect_linear_static","smilect_linear_causal"),
        SMIRK("smirkct_linear_static","smirkct_linear_causal"),
        UPPER_LIP_RAISE("au10ct_linear_static","au10ct_linear_causal");

        String staticId;
        String causalId;

        Expressions(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getId(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }

    enum Measurements implements Classifier{
        /**
         * Every measurement id is the same in both modes, so the flag has no effect here;
         * ClassifierConfig enables all four by default.
         */
        INTEROCULAR_DISTANCE("InterOcularDistance","InterOcularDistance"),
        YAW("HeadAngleLeftRight","HeadAngleLeftRight"),
        ROLL("HeadAngleRoll","HeadAngleRoll"),
        PITCH("HeadAngleUpDown","HeadAngleUpDown");

        String staticId;
        String causalId;

        Measurements(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getId(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }

    enum Appearance implements Classifier{
        GENDER("genderct_linear_static","genderct_linear_causal"),
        /**
         * GLASSES passes the causal id as both arguments, so it resolves to
         * glassesct_linear_causal even when isStatic is true.
         */
        GLASSES("glassesct_linear_causal","glassesct_linear_causal");

        String staticId;
        String causalId;

        Appearance(String staticId, String causalId) {
            this.staticId = staticId;
            this.causalId = causalId;
        }

        @Override
        public String getId(boolean isStatic) {
            return isStatic ? staticId : causalId;
        }
    }
}
