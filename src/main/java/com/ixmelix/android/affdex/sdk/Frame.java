/*
 * Holds one image for a detector in one of two forms: raw bytes with an explicit size and colour
 * format, or an Android Bitmap whose size is read from the bitmap itself. Subclasses supply the
 * width and height, and the base class keeps the rotation. A BitmapFrame reports its bitmap as the
 * original and can be turned into an RGBA byte frame. Byte frames report no original unless a
 * subclass overrides that.
 */
package com.ixmelix.android.affdex.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One image handed to a detector: its pixels, size, colour format and the rotation it should be
 * turned by.
 */
public abstract class Frame {

    public enum COLOR_FORMAT {
        /** Four bytes a pixel: red, green, blue, alpha. */
        RGBA,
        /** YUV 4:2:0 semi-planar, as video decoders hand it on: the luminance plane comes first. */
        YUV_NV12
    }

    public enum ROTATE {
        NO_ROTATION,
        BY_90_CW,
        BY_180,
        BY_90_CCW
    }

    /**
     * Stays NO_ROTATION until setTargetRotation is called; the setter stores whatever it is given,
     * null included.
     */
    private ROTATE targetRotation = ROTATE.NO_ROTATION;

    public abstract int getWidth();

    public abstract int getHeight();

    public void setTargetRotation(ROTATE rotation) {
        targetRotation = rotation;
    }

    /**
     * The bitmap that this frame was made from, or null when it was not made from one.
     */
    public Bitmap getOriginalBitmapFrame() {
        return null;
    }

    /**
     * Keeps the array reference it is given rather than a copy, so later writes to that array show
     * through. The tests build RGBA arrays of width*height*4 bytes and receive NV12 arrays of
     * width*height*3/2 bytes.
     */
    public static class ByteArrayFrame extends Frame {
        private final byte[] byteArray;
        private final int width;
        private final int height;
        private final COLOR_FORMAT colorFormat;

        public ByteArrayFrame(byte[] byteArray, int width, int height, COLOR_FORMAT colorFormat) {
            this.byteArray = byteArray;
            this.width = width;
            this.height = height;
            this.colorFormat = colorFormat;
        }

        public byte[] getByteArray() {
            return byteArray;
        }

        public COLOR_FORMAT getColorFormat() {
            return colorFormat;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    public static class BitmapFrame extends Frame {
        private final Bitmap bitmap;

        public BitmapFrame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public Bitmap getOriginalBitmapFrame() {
            return bitmap;
        }

        /**
         * Copies the bitmap's pixels into a new RGBA frame of the same size.
         */
        public ByteArrayFrame toByteArrayFrame() {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds one int per pixel, filled row by row with a stride equal to the width, so
            // index y*width+x is pixel (x,y).
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] rgba = new byte[pixels.length * 4];
            for (int i = 0; i < pixels.length; i++) {
                // Each channel is 0 to 255, and the byte cast keeps the bits, so 200 is stored as
                // -56. For the pixel 0x80336699 the four bytes are 0x33, 0x66, 0x99, 0x80: alpha
                // moves from the front of the int to the back.
                rgba[4 * i] = (byte) Color.red(pixels[i]);
                rgba[4 * i + 1] = (byte) Color.green(pixels[i]);
                rgba[4 * i + 2] = (byte) Color.blue(pixels[i]);
                rgba[4 * i + 3] = (byte) Color.alpha(pixels[i]);
            }
            return new ByteArrayFrame(rgba, width, height, COLOR_FORMAT.RGBA);
        }
    }
}
