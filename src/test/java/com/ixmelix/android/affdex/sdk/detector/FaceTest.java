/*
 * Checks on plain JVM how a Face turns raw scores into values: the gender bands, the glasses
 * threshold, and the mapping of a dominant emoji code point to an EMOJI with its string and
 * shortcode.
 */
package com.ixmelix.android.affdex.sdk.detector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules by which a Face reads the engine's scores. */
public class FaceTest {

    /**
     * Uses a fresh Face for each call, so every score is read with no earlier state.
     */
    private static Face.GENDER gender(float score) {
        Face face = new Face();
        face.appearance.setAppearance(Classifiers.Appearance.GENDER, score);
        return face.appearance.getGender();
    }

    private static Face.GLASSES glasses(float score) {
        Face face = new Face();
        face.appearance.setAppearance(Classifiers.Appearance.GLASSES, score);
        return face.appearance.getGlasses();
    }

    @Test
    public void genderBandsAndGlassesThreshold() {
        // Scores at or just below 2 read as female and scores just above 1 read as male. A score
        // of 1.5 between them, zero and NaN all read as unknown.
        assertEquals(Face.GENDER.FEMALE, gender(2.0f));
        assertEquals(Face.GENDER.FEMALE, gender(1.98f));
        assertEquals(Face.GENDER.MALE, gender(1.02f));
        assertEquals(Face.GENDER.UNKNOWN, gender(1.5f));
        assertEquals(Face.GENDER.UNKNOWN, gender(0f));
        assertEquals(Face.GENDER.UNKNOWN, gender(Float.NaN));

        // The boundary 80 itself counts as glasses, and NaN counts as none.
        assertEquals(Face.GLASSES.YES, glasses(80.0f));
        assertEquals(Face.GLASSES.NO, glasses(79.9f));
        assertEquals(Face.GLASSES.NO, glasses(Float.NaN));
    }

    @Test
    public void dominantEmojiMapsItsCodePoint() {
        Face face = new Face();
        // A fresh face with no dominant score set reads as UNKNOWN.
        assertEquals(Face.EMOJI.UNKNOWN, face.emojis.getDominantEmoji());
        // The code point is passed as a float score. 0x1F603 is 128515, which a float holds
        // exactly.
        face.emojis.setEmojis(Classifiers.Emojis.DOMINANT, 0x1F603);
        assertEquals(Face.EMOJI.SMILEY, face.emojis.getDominantEmoji());
        face.emojis.setEmojis(Classifiers.Emojis.DOMINANT, 0x263A);
        assertEquals(Face.EMOJI.RELAXED, face.emojis.getDominantEmoji());
        // A number that maps to no emoji reads as UNKNOWN.
        face.emojis.setEmojis(Classifiers.Emojis.DOMINANT, 42f);
        assertEquals(Face.EMOJI.UNKNOWN, face.emojis.getDominantEmoji());

        assertEquals("\u263A", Face.EMOJI.RELAXED.getUnicode());
        // Code points above 0xFFFF come back as a UTF-16 surrogate pair.
        assertEquals("\uD83D\uDE03", Face.EMOJI.SMILEY.getUnicode());
        assertEquals(":stuck_out_tongue_winking_eye:", Face.EMOJI.STUCK_OUT_TONGUE_WINKING_EYE.getShortcode());
    }
}
