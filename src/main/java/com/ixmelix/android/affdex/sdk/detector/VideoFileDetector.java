/*
 * Feeds the frames of a video file to a FrameProcessor. start gets a decoder from the injected
 * factory, registers the detector as frame and finished listener, and starts extraction. Each
 * decoded frame is wrapped in a Frame, given its rotation and pushed with a timestamp in seconds.
 * stop halts the current decoder before the base class stops. Both injected fields must be set
 * before start, because processVideo and frameReady use them.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.Frame;
import com.ixmelix.android.affdex.sdk.decoder.FrameDecoder;

import java.io.IOException;

import javax.inject.Inject;

/**
 * The Video file detector class. This class allows the SDK to process Video files.
 */
public class VideoFileDetector extends Detector implements FrameDecoder.DecoderFinishedListener, FrameDecoder.DecoderFrameListener {
    @Inject
    FrameProcessor processor;

    @Inject
    FrameDecoder.FrameDecoderFactory decoderFactory;

    private FrameDecoder decoder;
    private String filePath;
    private final int processFps;

    /**
     * Video file detector constructor
     * @param ctx The Android context
     * @param videoPath The file path of the video
     * @param processFps The number of frames per second to process
     * @param faceMode Face detection mode. Refer to the {@link FaceDetectorMode} values
     */
    public VideoFileDetector(Context ctx, String videoPath, int processFps, FaceDetectorMode faceMode) {
        super(ctx, faceMode, 1);
        // A null path fails right away, before any field is set.
        if(videoPath==null){
            throw new NullPointerException("filePath must not be null");
        }
        filePath = videoPath;
        this.processFps = processFps;
        this.setProcessor(processor);
    }

    /**
     * Video file detector constructor
     * @param ctx The Android context
     * @param videoPath The file path of the video
     */
    public VideoFileDetector(Context ctx, String videoPath) {
        // The defaults are one processed frame per second and SMALL_FACES mode.
        this(ctx, videoPath, 1, FaceDetectorMode.SMALL_FACES);
    }

    @Override
    public void start(){
        super.start();
        // Any exception, including an IOException from opening the file, is rethrown as an
        // unchecked AffdexException with the cause kept.
        try {
            processVideo(filePath);
        } catch (Exception e) {
            throw new AffdexException("failed to process video", e);
        }
    }

    @Override
    public void frameReady(byte[] image, int w, int h , Frame.COLOR_FORMAT format, long timestampUs, Frame.ROTATE rotation) {
        Frame f = new Frame.ByteArrayFrame(image,w,h,format);
        f.setTargetRotation(rotation);
        // Dividing by 1E6f turns microseconds into float seconds, e.g. 2500000 µs becomes 2.5 s.
        processor.pushFrame(f, timestampUs/1E6f);
    }

    @Override
    public void onProcessingFinished() {
    }

    @Override
    public void stop() {
        // decoder is null until processVideo runs, so stopping before start only stops the base
        // class.
        if (decoder != null) {
            decoder.stop();
        }
        super.stop();
    }

    @Override
    public void reset() {
        super.reset();
    }

    void processVideo(String path) throws IOException {
        // Each call replaces decoder, so stop reaches only the most recently created decoder.
        decoder = decoderFactory.create(path,processFps);
        decoder.addFrameListener(this);
        decoder.addFinishedListener(this);
        decoder.extractMpegFrames();
    }

    void processVideo(String path, Frame.ROTATE rotation) throws IOException {
        // This is the same wiring, but the factory also gets an explicit rotation; start does not
        // use this overload.
        decoder = decoderFactory.create(path,rotation,processFps);
        decoder.addFrameListener(this);
        decoder.addFinishedListener(this);
        decoder.extractMpegFrames();
    }

}
