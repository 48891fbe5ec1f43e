package net.brirodor.net.ip;

import net.brirodor.packet.PacketAttribute;

/**
 * The packet attribute containing an IP frame.
 *
 */

public interface PacketAttributeIPFrame extends PacketAttribute
{


    /**
     * The name of this attribute.
     */
    String NAME = "IP";


    /**
     * Returns the IP frame instance.
     *
     * @return the IP frame instance
     */
    IPFrame getFrame();


}
