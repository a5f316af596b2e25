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
 * "color-format". Status -2 is INFO_OUTPUT_FORMAT_CHANGED and -1 is INFO_TRY_AGAIN_LATER. Flag 4
 * marks end of stream. If the stream ends with no format change, it throws.
 */
class DecoderUtils {
    private static final String TAG = "DecoderUtil";
    private static final boolean VERBOSE = false;

    static int getColorFormatByMIME(String videoFilePath) throws IOException {
        MediaExtractor mediaExtractor = DecoderUtils.getExtractorFromPath(videoFilePath);
        String mimeType = DecoderUtils.getMIMEFromExtractor(mediaExtractor);
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(mimeType);
        int colorFormat;
        try {
            colorFormat = DecoderUtils.getColorFormat(mediaCodec, mediaExtractor);
        } catch (IllegalStateException e) {
            mediaCodec.release();
            mediaCodec = MediaCodec.createByCodecName(DecoderUtils.getBestGoogleDecoderByMime(mimeType));
            colorFormat = DecoderUtils.getColorFormat(mediaCodec, mediaExtractor);
        }
        return colorFormat;
    }

    static ArrayList<MediaCodecInfo> getAllHWDecoder(String videoFilePath) throws IOException {
        ArrayList<MediaCodecInfo> decoders;
        MediaExtractor mediaExtractor = DecoderUtils.getExtractorFromPath(videoFilePath);
        String mimeType = DecoderUtils.getMIMEFromExtractor(mediaExtractor);
        int numCodecs = MediaCodecList.getCodecCount();
        decoders = new ArrayList<MediaCodecInfo>();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    decoders.add(codecInfo);
                }
            }
        }
        mediaExtractor.release();
        return decoders;
    }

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

    private static MediaExtractor getExtractorFromPath(String videoFilePath) throws IOException {
        File inputFile = new File(videoFilePath);
        if (!inputFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + inputFile);
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputFile.toString());
        int trackIndex = DecoderUtils.selectTrack(extractor);
        if (trackIndex < 0) {
            throw new RuntimeException("No video track found in " + inputFile);
        }
        extractor.selectTrack(trackIndex);
        return extractor;
    }

    private static String getMIMEFromExtractor(MediaExtractor extractor) throws IOException {
        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
        return format.getString(MediaFormat.KEY_MIME);
    }

    private static int getColorFormat(MediaCodec mediaCodec, MediaExtractor extractor) {
        boolean outputDone;
        int timeoutUsec;
        ByteBuffer[] decoderInputBuffers;
        int colorFormat = -1;
        MediaCodec.BufferInfo info = null;
        int trackIndex = extractor.getSampleTrackIndex();
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        mediaCodec.configure(format, null, null, 0);
        mediaCodec.start();
        int checkIndex = extractor.getSampleTrackIndex();
        boolean inputDone = outputDone = false;
        timeoutUsec = 10000;
        decoderInputBuffers = mediaCodec.getInputBuffers();
        info = new MediaCodec.BufferInfo();
        while (!outputDone) {
            int inputBufIndex;
            int decoderStatus;
            if (!inputDone && (inputBufIndex = mediaCodec.dequeueInputBuffer(10000L)) >= 0) {
                int chunkSize = extractor.readSampleData(decoderInputBuffers[inputBufIndex], 0);
                if (chunkSize < 0) {
                    mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, 4);
                    inputDone = true;
                } else {
                    if (extractor.getSampleTrackIndex() != checkIndex) {
                        Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + checkIndex);
                    }
                    mediaCodec.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
            if (outputDone) continue;
            if ((decoderStatus = mediaCodec.dequeueOutputBuffer(info, 10000L)) == -1) continue;
            if (decoderStatus == -2) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                colorFormat = newFormat.getInteger("color-format");
                break;
            }
            if ((info.flags & 4) == 0) continue;
            outputDone = true;
        }
        mediaCodec.stop();
        mediaCodec.release();
        extractor.release();
        if (colorFormat == -1) {
            throw new RuntimeException("color format not found");
        }
        return colorFormat;
    }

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
