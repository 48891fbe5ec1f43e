package net.brirodor.net.stats;

/**
 * Available bandwidth statistics chart types.
 *
 */
public enum BandwidthStatisticsChartType {
    /**
     * Curve type.
     */
    CURVE,
    /**
     * Histogram type.
     */
    HISTOGRAM;

    /**
     * Enums are always serialized by name, so this field has no effect on their serialized form.
     */
    private static final long serialVersionUID
        = 1465667018386790259L;
}
