package net.brirodor.sound.gui;

/**
 * The symbols an {@link AudioPlayerIcon} can paint.
 */
public enum AudioPlayerIconType
{
    PLAY,
    PAUSE,
    STOP,
    FAST_BACKWARD,
    FAST_FORWARD,
    PREVIOUS,
    NEXT,
    RECORD,
    REPEAT,
    INFO;

    /**
     * Enums serialize by name, so this field does not take part in their serialization.
     */
    private static final long serialVersionUID = 6892844041992727569L;
}
