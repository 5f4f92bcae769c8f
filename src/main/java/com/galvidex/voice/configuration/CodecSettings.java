package com.galvidex.voice.configuration;

import com.galvidex.voice.system.Codec;

/**
 * Codec choice handed to the client library: the codec (or AUTO_SELECT), whether high-complexity
 * codecs are allowed and whether low bit-rate codecs come first.
 */
public class CodecSettings {
    private final Codec mCodec;
    private final boolean mAllowHighComplexityCodec;
    private final boolean mPreferLowBitRateCodecs;

    public CodecSettings(Codec codec, boolean allowHighComplexityCodec, boolean preferLowBitRateCodecs) {
        mCodec = codec;
        mAllowHighComplexityCodec = allowHighComplexityCodec;
        mPreferLowBitRateCodecs = preferLowBitRateCodecs;
    }

    public Codec getCodec() {
        return mCodec;
    }

    public boolean allowHighComplexityCodec() {
        return mAllowHighComplexityCodec;
    }

    public boolean preferLowBitRateCodecs() {
        return mPreferLowBitRateCodecs;
    }
}
