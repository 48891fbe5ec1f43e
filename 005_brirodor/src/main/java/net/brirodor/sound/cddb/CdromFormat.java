package net.brirodor.sound.cddb;

/**
 * Constants describing the audio compact disc data format.
 *
 * @see CdromToc
 */
public final class CdromFormat
{
    /**
     * <pre>
     * samples per second, e.g. 44100
     * </pre>
     */
    public static final int SAMPLES_PER_SECOND = 44100;
    
    /**
     * <pre>
     * Call it 16bit or 2 bytes,all the same.
     * </pre>
     */
    public static final int BYTES_PER_SAMPLE = 2;
    
    /**
     * <pre>
     * Stereo
     * </pre>
     */
    public static final int CHANNEL_COUNT = 2;
    
    /**
     * <pre>
     * number of bytes in size in a frame
     * </pre>
     */
    public static final int BYTES_PER_FRAME = 2352;

    /**
     * bits per sample, usually 16
     */
    public static final int BITS_PER_SAMPLE = BYTES_PER_SAMPLE * 8;
    /**
     * <pre>
     * overall bytes per second, e.g. 176400
     * </pre>
     */
    public static final int BYTES_PER_SECOND = SAMPLES_PER_SECOND * BYTES_PER_SAMPLE * CHANNEL_COUNT;
    
    /**
     * <pre>
     * frames per second, used as a time unit.
     * </pre>
     */
    public static final int FRAMES_PER_SECOND = 75;


    /**
     * The private constructor allows no instances; the class holds only constants.
     */
    private CdromFormat()
     {
    }
}
