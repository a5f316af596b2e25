/*
 * Fills VideoFileDetector's two injected fields through Dagger's binding API. attach must run
 * first to resolve the processor, decoder factory and Detector member bindings from the Linker.
 * getDependencies reports all three as members-injection dependencies. injectMembers then assigns
 * the fields and hands the object to the Detector binding, so the superclass's injected members
 * are filled as well.
 */
package com.ixmelix.android.affdex.sdk.detector;

import com.ixmelix.android.affdex.sdk.decoder.FrameDecoder;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger class for the injection of the class's members
 */
public final class VideoFileDetector$$InjectAdapter extends Binding<VideoFileDetector> implements MembersInjector<VideoFileDetector> {
    private Binding<FrameProcessor> processor;
    private Binding<FrameDecoder.FrameDecoderFactory> decoderFactory;
    private Binding<Detector> supertype;

    public VideoFileDetector$$InjectAdapter() {
        // A null provide key with a "members/" key makes this a members-only binding, and false
        // means it is not a singleton.
        super(null, "members/com.ixmelix.android.affdex.sdk.detector.VideoFileDetector", false, VideoFileDetector.class);
    }

    @Override
    public void attach(Linker linker) {
        processor = (Binding<FrameProcessor>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.FrameProcessor", VideoFileDetector.class, getClass().getClassLoader());
        decoderFactory = (Binding<FrameDecoder.FrameDecoderFactory>) linker.requestBinding("com.ixmelix.android.affdex.sdk.decoder.FrameDecoder$FrameDecoderFactory", VideoFileDetector.class, getClass().getClassLoader());
        // This requests the members binding of the Detector superclass, with extra flags that
        // differ from the two field requests above.
        supertype = (Binding<Detector>) linker.requestBinding("members/com.ixmelix.android.affdex.sdk.detector.Detector", VideoFileDetector.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(processor);
        injectMembersBindings.add(decoderFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(VideoFileDetector object) {
        object.processor = processor.get();
        object.decoderFactory = decoderFactory.get();
        // Superclass members are injected after this class's own fields.
        supertype.injectMembers(object);
    }
}
