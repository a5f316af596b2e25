/*
 * Probes a video file with the platform media APIs to find which decoders accept its video track
 * and which colour format a decoder outputs for it. getColorFormatByMIME and getAllHWDecoder each
 * open a MediaExtractor on the file, select its first video track and read that track's MIME type.
 * getColorFormatByMIME then runs a decoder created for that type through getColorFormat. If that
 * attempt throws IllegalStateException, it retries once with a decoder chosen by
 * getBestGoogleDecoderByMime. getAllHWDecoder instead scans the codec list for non-encoder entries
 * that list the MIME type.
 */
package com.ixmelix.android.affdex.sdk.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * getColorFormat decodes until the codec reports its output format, then returns that format's
 * colour format. If the stream ends with no format change, it throws.
 */
class DecoderUtils {
    private static final String TAG = "DecoderUtil";
    private static final boolean VERBOSE = false;

    static int getColorFormatByMIME(String videoFilePath) throws IOException {
        MediaExtractor mediaExtractor = getExtractorFromPath(videoFilePath);
        String mimeType = getMIMEFromExtractor(mediaExtractor);
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(mimeType);
        int colorFormat;
        try {
            colorFormat = getColorFormat(mediaCodec, mediaExtractor);
        } catch (IllegalStateException e) {
            mediaCodec.release();
            mediaCodec = MediaCodec.createByCodecName(getBestGoogleDecoderByMime(mimeType));
            colorFormat = getColorFormat(mediaCodec, mediaExtractor);
        }
        return colorFormat;
    }

    /**
     * Collects every non-encoder codec that lists the file's MIME type, compared without regard to
     * case. The extractor is used only to read that type and is released before returning.
     */
    static ArrayList<MediaCodecInfo> getAllHWDecoder(String videoFilePath) throws IOException {
        MediaExtractor mediaExtractor = getExtractorFromPath(videoFilePath);
        String mimeType = getMIMEFromExtractor(mediaExtractor);
        int numCodecs = MediaCodecList.getCodecCount();
        ArrayList<MediaCodecInfo> decoders = new ArrayList<MediaCodecInfo>();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            // A codec is added once for each matching entry in its supported-type list.
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    decoders.add(codecInfo);
                }
            }
        }
        mediaExtractor.release();
        return decoders;
    }

    /**
     * Returns the first decoder whose name contains "google" and that lists exactly this MIME
     * type, compared case-sensitively. Otherwise it returns the fixed H.264 decoder name, whatever
     * type was requested.
     */
    static String getBestGoogleDecoderByMime(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equals(mimeType) && codecInfo.getName().contains("google")) return codecInfo.getName();
            }
        }
        return "OMX.google.h264.decoder";
    }

    /**
     * Selects the file's first video track, so later sample reads and getSampleTrackIndex refer to
     * that track. It throws FileNotFoundException if the file is unreadable and RuntimeException
     * if no track's MIME starts with video/.
     */
    private static MediaExtractor getExtractorFromPath(String videoFilePath) throws IOException {
        File inputFile = new File(videoFilePath);
        if (!inputFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + inputFile);
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputFile.toString());
        int trackIndex = selectTrack(extractor);
        if (trackIndex < 0) {
            throw new RuntimeException("No video track found in " + inputFile);
        }
        extractor.selectTrack(trackIndex);
        return extractor;
    }

    private static String getMIMEFromExtractor(MediaExtractor extractor) throws IOException {
        // getSampleTrackIndex names the wanted track here because getExtractorFromPath selected
        // exactly one track.
        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
        return format.getString(MediaFormat.KEY_MIME);
    }

    private static int getColorFormat(MediaCodec mediaCodec, MediaExtractor extractor) {
        int colorFormat = -1;
        int trackIndex = extractor.getSampleTrackIndex();
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // The codec is configured with no output surface. Each loop pass then feeds at most one
        // sample and polls output once, each with a 10 ms timeout, so a busy input side does not
        // block output polling.
        mediaCodec.configure(format, null, null, 0);
        mediaCodec.start();
        boolean inputDone = false;
        boolean outputDone = false;
        int timeoutUsec = 10000;
        ByteBuffer[] decoderInputBuffers = mediaCodec.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!outputDone) {
            int inputBufIndex;
            int decoderStatus;
            if (!inputDone && (inputBufIndex = mediaCodec.dequeueInputBuffer(timeoutUsec)) >= 0) {
                int chunkSize = extractor.readSampleData(decoderInputBuffers[inputBufIndex], 0);
                // A negative size means there are no more samples. An empty buffer flagged
                // end-of-stream is queued so the decoder flushes and later reports end-of-stream
                // on output.
                if (chunkSize < 0) {
                    mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    if (extractor.getSampleTrackIndex() != trackIndex) {
                        Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                    }
                    mediaCodec.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
            // When no output is ready yet, the loop goes back to feed more input.
            if ((decoderStatus = mediaCodec.dequeueOutputBuffer(info, timeoutUsec)) == MediaCodec.INFO_TRY_AGAIN_LATER) continue;
            if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                colorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                break;
            }
            // Ordinary output buffers are skipped. Only an end-of-stream buffer ends the loop, and
            // in that case colorFormat stays -1.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) continue;
            outputDone = true;
        }
        // Codec and extractor are released whether or not a format was found, before the result is
        // checked.
        mediaCodec.stop();
        mediaCodec.release();
        extractor.release();
        if (colorFormat == -1) {
            throw new RuntimeException("color format not found");
        }
        return colorFormat;
    }

    /**
     * Returns the index of the first track whose MIME starts with video/, or -1 if there is none.
     * For example, it returns 1 for a file with audio at track 0 and video at track 1.
     */
    public static int selectTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) continue;
            return i;
        }
        return -1;
    }
}
