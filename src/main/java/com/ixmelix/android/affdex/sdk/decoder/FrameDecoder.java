/*
 * Runs a blocking decode loop on the caller's thread. The extractor fills the codec's input
 * buffers, and each output buffer that is due is copied into a fresh byte array and passed to
 * every frame listener. Finished listeners are called once the codec and extractor are released.
 * Whether a frame is due depends only on presentation times, not on wall-clock time. stop() sets a
 * volatile flag that the loop checks on each pass, so it may be called from a listener or from
 * another thread. The listener lists are plain ArrayLists, so listeners should be added before
 * extractMpegFrames runs.
 */
package com.ixmelix.android.affdex.sdk.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ixmelix.android.affdex.sdk.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Decodes the frames of a video file and hands them on at a given number of frames per second of
 * video time, then tells its finished listeners.
 */
public class FrameDecoder {
    /**
     * Both input and output dequeues wait at most 10 ms, so the loop keeps polling and rechecks
     * stopped at least that often.
     */
    private static final long TIMEOUT_US = 10000L;

    public interface DecoderFrameListener {
        void frameReady(byte[] image, int w, int h, Frame.COLOR_FORMAT format, long timestampUs, Frame.ROTATE rotation);
    }

    public interface DecoderFinishedListener {
        void onProcessingFinished();
    }

    public static class FrameDecoderFactory {
        @Inject
        public FrameDecoderFactory() {
        }

        public FrameDecoder create(String path, int fps) {
            return create(path, Frame.ROTATE.NO_ROTATION, fps);
        }

        public FrameDecoder create(String path, Frame.ROTATE rotation, int fps) {
            return new FrameDecoder(path, rotation, fps);
        }
    }

    private final String path;
    private final Frame.ROTATE rotation;
    private final long frameIntervalUs;
    private final List<DecoderFrameListener> frameListeners = new ArrayList<>();
    private final List<DecoderFinishedListener> finishedListeners = new ArrayList<>();
    /**
     * Volatile so that a stop() from another thread is seen by the decode loop.
     */
    private volatile boolean stopped;

    FrameDecoder(String path, Frame.ROTATE rotation, int fps) {
        this.path = path;
        this.rotation = rotation;
        // Integer division: fps 1 gives 1000000 and fps 3 gives 333333. An fps of 0 throws
        // ArithmeticException here, and a negative fps gives a negative interval that lets every
        // frame through.
        this.frameIntervalUs = 1000000L / fps;
    }

    public void addFrameListener(DecoderFrameListener listener) {
        frameListeners.add(listener);
    }

    public void addFinishedListener(DecoderFinishedListener listener) {
        finishedListeners.add(listener);
    }

    /**
     * Decodes the file and hands on its first frame, then each frame at least 1/fps s after the
     * last one handed on. Returns when the file has ended or stop() was called.
     */
    public void extractMpegFrames() throws IOException {
        // Looked up before anything is opened, so an unsupported colour format fails with
        // IOException before an extractor source or codec is set up.
        Frame.COLOR_FORMAT format = toFrameFormat(DecoderUtils.getColorFormatByMIME(path));
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = DecoderUtils.selectTrack(extractor);
            extractor.selectTrack(track);
            MediaFormat trackFormat = extractor.getTrackFormat(track);
            int width = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
            codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
            // No surface is passed, so decoded frames arrive in byte buffers that getOutputBuffer
            // can read.
            codec.configure(trackFormat, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Long.MIN_VALUE means nothing has been handed on yet, so the first non-empty frame
            // always passes, whatever its time.
            long lastHandedOnUs = Long.MIN_VALUE;
            while (!outputDone && !stopped) {
                int inIndex;
                // Input is fed only while an input buffer is free, and never after end of stream.
                // Output keeps being drained until the codec echoes the end-of-stream flag.
                if (!inputDone && (inIndex = codec.dequeueInputBuffer(TIMEOUT_US)) >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indexes are the codec's try-again and format-change codes. None of them
                // carries a frame, so they are skipped.
                if (outIndex < 0) {
                    continue;
                }
                // The interval is measured from the last frame handed on, not on a fixed grid.
                // With frames every 0.4 s at fps 1, 0 passes, then 0.4 and 0.8 are dropped and 1.2
                // passes, giving 0, 1.2, 2.4 and so on. Empty buffers, such as a bare
                // end-of-stream buffer, are never handed on.
                if (info.size > 0 && (lastHandedOnUs == Long.MIN_VALUE
                        || info.presentationTimeUs - lastHandedOnUs >= frameIntervalUs)) {
                    lastHandedOnUs = info.presentationTimeUs;
                    ByteBuffer output = codec.getOutputBuffer(outIndex);
                    // A new array per frame, shared by all listeners, so listeners may keep it
                    // after the buffer is released.
                    byte[] image = new byte[info.size];
                    // The copy starts at info.offset and takes exactly info.size bytes, the length
                    // of image.
                    output.position(info.offset);
                    output.get(image);
                    for (DecoderFrameListener listener : frameListeners) {
                        listener.frameReady(image, width, height, format, info.presentationTimeUs, rotation);
                    }
                }
                // Released only after the copy, because the codec may reuse the buffer as soon as
                // it gets it back.
                codec.releaseOutputBuffer(outIndex, false);
                // The flag is read after the release, so the last buffer is released before the
                // loop ends.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        } finally {
            // The codec is null when its creation failed. The extractor is always released, even
            // when decoding throws or is stopped.
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
        // Reached after a normal end or a stop, but not when decoding threw.
        for (DecoderFinishedListener listener : finishedListeners) {
            listener.onProcessingFinished();
        }
    }

    /** Ends the decoding: no frame is handed on after this. */
    public void stop() {
        stopped = true;
    }

    private static Frame.COLOR_FORMAT toFrameFormat(int codecColorFormat) throws IOException {
        if (codecColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            return Frame.COLOR_FORMAT.YUV_NV12;
        }
        throw new IOException("unsupported decoder colour format " + codecColorFormat);
    }
}
