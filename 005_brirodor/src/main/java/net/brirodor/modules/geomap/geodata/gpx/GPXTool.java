/*
 * Static entry points to read a GPX document from a stream and write one out. Reading parses the
 * XML and builds a GPXDocument with optional repair flags. Writing validates first but only logs a
 * failure, then serializes as standalone UTF-8.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.brirodor.util.Logger;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlSerializer;

import org.xml.sax.SAXException;

public final class GPXTool {

    private static final Logger log = Logger.getLogger(GPXTool.class);

    // <editor-fold defaultstate="collapsed" desc=" Private Constructor ">

    private GPXTool() {
    }

    // </editor-fold>

    public static GPXDocument read(InputStream stream) throws IOException, SAXException, GPXException {
        return read(stream, false, false, false);
    }

    /**
     * Namespace fixing is off in this overload.
     */
    public static GPXDocument read(InputStream stream, boolean fixDecimals, boolean userFriendly)
            throws IOException, SAXException, GPXException {
        return read(stream, false, fixDecimals, userFriendly);
    }

    public static GPXDocument read(InputStream stream, boolean fixNamespaces, boolean fixDecimals, boolean userFriendly)
            throws IOException, SAXException, GPXException {

        // The flags reach the document constructor in the order decimals, namespaces,
        // user-friendly, which differs from this method's parameter order.
        return new GPXDocument(XmlInstanceTool.parse(stream, true), fixDecimals, fixNamespaces, userFriendly);
    }

    public static void write(GPXDocument document, OutputStream stream) throws IOException, SAXException {

        // A validation failure does not stop writing; the output is produced anyway with a
        // warning.
        try {
            document.validate();
        } catch (Exception e) {
            log.warn("written GPX will be invalid", e);
        }

        XmlSerializer serializer = new XmlSerializer();

        serializer.setEncoding("UTF-8");
        serializer.setStandalone(true);

        document.serialize(serializer, stream);
    }
}
