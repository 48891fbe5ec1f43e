package net.brirodor.net.stats;

/**
 * Available chart value unit types.
 * <p>
 * In this context, the term "unit" identifies the type of data on the Y axis
 * of a network traffic statistics.
 *
 */
public enum BandwidthStatisticsChartUnitType {
    /**
     * Packet count.
     */
    PACKETS,
    /**
     * Octet count.
     */
    OCTETS,
    /**
     * Octets per second.
     */
    OCTETS_PER_SECOND;

    /**
     * Enums are always serialized by name; reordering the constants does not break stored data,
     * but renaming one does.
     */
    private static final long serialVersionUID
        = -2069231982525443684L;
}
