/*
 * Turns XML elements from the PCAPPacketFilter namespace into packet filters, building one filter
 * for each element it recognizes. buildFilter checks the namespace first and then the local name.
 * Elements that carry a value, such as addresses, protocol or time bounds, pass their inner text
 * to the filter constructor. Flag elements build their filter with no argument. Anything not
 * matched is passed to the inherited factory logic, and getSchema supplies the schema held by
 * PCAPPacketFilter.
 */
package net.brirodor.net.pcap;

import javax.xml.validation.Schema;

import net.brirodor.net.eth.PacketFilterAcceptEthernetBroadcasts;
import net.brirodor.net.eth.PacketFilterAcceptEthernetDestination;
import net.brirodor.net.eth.PacketFilterAcceptEthernetSource;
import net.brirodor.net.eth.PacketFilterAcceptValidEthernetFrame;
import net.brirodor.net.ip.PacketFilterAcceptIPBroadcasts;
import net.brirodor.net.ip.PacketFilterAcceptIPDestination;
import net.brirodor.net.ip.PacketFilterAcceptIPProtocol;
import net.brirodor.net.ip.PacketFilterAcceptIPSource;
import net.brirodor.net.ip.PacketFilterAcceptValidIPFrame;
import net.brirodor.packet.Packet;
import net.brirodor.packet.support.PacketFilterAcceptValid;
import net.brirodor.util.filter.Filter;
import net.brirodor.util.filter.FilterFactoryBase;

import org.w3c.dom.Element;

public final class PCAPPacketFilterFactory extends FilterFactoryBase<Packet> {

    /**
     * The schema comes from PCAPPacketFilter rather than from this factory, so changes to the
     * element set must be mirrored there.
     */
    public final Schema getSchema() {
        return PCAPPacketFilter.getSchema();
    }

    @Override
    protected Filter<Packet> buildFilter(final Element element) {
        // The namespace is checked before any local name. An element such as "valid" from another
        // namespace therefore reaches the base class and is not taken as a packet filter.
        if ("http://www.brirodor.net/xml/schema/PCAPPacketFilter".equals(element.getNamespaceURI())) {
            final String elemName = element.getLocalName();
            if ("src-ip".equals(elemName)) {
                return new PacketFilterAcceptIPSource(getInnerText(element));
            } else if ("dst-ip".equals(elemName)) {
                return new PacketFilterAcceptIPDestination(getInnerText(element));
            } else if ("src-mac".equals(elemName)) {
                return new PacketFilterAcceptEthernetSource(getInnerText(element));
            } else if ("dst-mac".equals(elemName)) {
                return new PacketFilterAcceptEthernetDestination(getInnerText(element));
            } else if ("eth-broadcast".equals(elemName)) {
                return new PacketFilterAcceptEthernetBroadcasts();
            } else if ("ip-broadcast".equals(elemName)) {
                return new PacketFilterAcceptIPBroadcasts();
            } else if ("ip-protocol".equals(elemName)) {
                return new PacketFilterAcceptIPProtocol(getInnerText(element));
            } else if ("valid".equals(elemName)) {
                return new PacketFilterAcceptValid();
            } else if ("valid-eth".equals(elemName)) {
                return new PacketFilterAcceptValidEthernetFrame();
            } else if ("valid-ip".equals(elemName)) {
                return new PacketFilterAcceptValidIPFrame();
            } else if ("not-after".equals(elemName)) {
                return new PCAPPacketFilterAcceptNotAfter(getInnerText(element));
            } else if ("not-before".equals(elemName)) {
                return new PCAPPacketFilterAcceptNotBefore(getInnerText(element));
            } else if ("packet-filter".equals(elemName)) {
                // A packet-filter element is only a wrapper and builds no filter of its own. The
                // first filter that createChildFilters builds from its children, requested with 1
                // and 1, is returned in its place.
                return createChildFilters(element, 1, 1)[0];
            }
        }

        // Unknown local names in this namespace, and every element of any other namespace, end up
        // here.
        return super.buildFilter(element);
    }

}
