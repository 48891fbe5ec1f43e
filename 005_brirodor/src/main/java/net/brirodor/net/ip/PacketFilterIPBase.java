/*
 * Base for packet filters that inspect a packet's IP frame attribute: isAcceptable finds it by
 * name and passes only valid frames to the subclass's isFrameAcceptable.
 */
package net.brirodor.net.ip;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.support.PacketFilterBase;
import net.brirodor.util.Logger;

public abstract class PacketFilterIPBase extends PacketFilterBase {

	private final static Logger logger = Logger.getLogger( PacketFilterIPBase.class );

	protected PacketFilterIPBase() {
		super();
	}

	/* support */

	@Override
	protected final boolean isAcceptable( Packet pPacket ) {
		boolean bAccept = false;
		PacketAttribute patrAttribute = pPacket.getAttribute( PacketAttributeIPFrame.NAME );
		// An attribute that is missing or of another type counts as absent, which rejects the
		// packet and logs a warning. An invalid frame is rejected without a warning.
		PacketAttributeIPFrame patIPFrame = ( patrAttribute instanceof PacketAttributeIPFrame ) ? (PacketAttributeIPFrame) patrAttribute : null;
		if ( patIPFrame != null ) {
			IPFrame ipFrame = patIPFrame.getFrame();
			if ( ipFrame.isValid() ) {
				bAccept = isFrameAcceptable( ipFrame );
			}
		} else {
			logger.warn( "no IP attribute on packet" );
		}
		return bAccept;
	}

	protected abstract boolean isFrameAcceptable( IPFrame pipFrame );

}
