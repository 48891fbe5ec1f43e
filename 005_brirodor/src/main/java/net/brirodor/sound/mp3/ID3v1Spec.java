package net.brirodor.sound.mp3;

/**
 * The supported versions of the ID3v1 tag.
 */
public enum ID3v1Spec {
    /**
     * ID3v1.0 - without track number.
     */
    V1_0,

    /**
     * ID3v1.1 - stores the track number.
     */
    V1_1;

    /**
     * An enum's serial form is its constant name, so this field has no effect on serialization.
     */
    private static final long serialVersionUID = 9096132558702728302L;
}
