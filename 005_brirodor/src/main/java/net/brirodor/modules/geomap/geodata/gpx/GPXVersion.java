/*
 * GPX format versions, each carrying the version label that toString returns.
 */
package net.brirodor.modules.geomap.geodata.gpx;

public enum GPXVersion {

	VERSION_1_0 ("1.0"),
	VERSION_1_1 ("1.1");

    private static final long serialVersionUID = -4537434989700267215L;
    private final String mVersion;

    private GPXVersion(String version) {
        this.mVersion = version;
    }

    @Override
    public final String toString() {
        return mVersion;
    }

}
