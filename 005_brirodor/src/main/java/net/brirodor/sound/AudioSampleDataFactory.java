/*
 * Static factory for the concrete sample-data classes, whose constructors are package-private. The
 * typed methods return the concrete class so callers reach its typed getSample and setSample,
 * while create picks the class from an AudioSampleType at run time and returns the base type.
 * Channel and sample counts pass straight through and are validated by the AudioSampleData
 * constructor.
 */
package net.brirodor.sound;

import net.brirodor.util.ArgumentTool;

public final class AudioSampleDataFactory {

    /**
     * The private constructor prevents instances; every member is static.
     */
    private AudioSampleDataFactory() {
    }

    public static AudioSampleDataInt8 createInt8(int pnChannelCount, int pnSampleCount) {
        return new AudioSampleDataInt8(pnChannelCount, pnSampleCount);
    }

    public static AudioSampleDataInt16 createInt16(int pnChannelCount, int pnSampleCount) {
        return new AudioSampleDataInt16(pnChannelCount, pnSampleCount);
    }

    public static AudioSampleDataInt32 createInt32(int pnChannelCount, int pnSampleCount) {
        return new AudioSampleDataInt32(pnChannelCount, pnSampleCount);
    }

    public static AudioSampleDataFloat32 createFloat32(int pnChannelCount, int pnSampleCount) {
        return new AudioSampleDataFloat32(pnChannelCount, pnSampleCount);
    }

    public static AudioSampleDataFloat64 createFloat64(int pnChannelCount, int pnSampleCount) {
        return new AudioSampleDataFloat64(pnChannelCount, pnSampleCount);
    }

    public static AudioSampleData create(AudioSampleType pSampleType, int pnChannelCount, int pnSampleCount) {
        switch (ArgumentTool.nonNullArgument(pSampleType, "pSampleType")) {
            case INT_8:
                return new AudioSampleDataInt8(pnChannelCount, pnSampleCount);
            case INT_16:
                return new AudioSampleDataInt16(pnChannelCount, pnSampleCount);
            case INT_32:
                return new AudioSampleDataInt32(pnChannelCount, pnSampleCount);
            case FLOAT_32:
                return new AudioSampleDataFloat32(pnChannelCount, pnSampleCount);
            case FLOAT_64:
                return new AudioSampleDataFloat64(pnChannelCount, pnSampleCount);
        }
        // Reached only for a sample type the switch has no case for; a null type is rejected by
        // nonNullArgument before the switch.
        throw new IllegalStateException("unsupported case: " + pSampleType);
    }

}
