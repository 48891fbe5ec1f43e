/*
 * Wraps one IP frame as a named packet attribute, built from raw bytes, binary packet data, or a
 * byte-array slice. The copy constructor duplicates the frame, so a copy never shares a frame
 * object with the original. refresh() runs the base refresh and then has the frame drop its cached
 * info.
 */
package net.brirodor.net.ip;

import net.brirodor.packet.PacketDataBinary;
import net.brirodor.packet.support.PacketAttributeBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class PacketAttributeIPFrameImpl extends PacketAttributeBase implements PacketAttributeIPFrame {

	private static final long serialVersionUID = -8888679994450134143L;

	private IPFrameImpl mFrame;

	public PacketAttributeIPFrameImpl() {
		// Starts from an empty array, giving a frame of zero bytes.
		this( new byte[0] );
	}

	public PacketAttributeIPFrameImpl( PacketDataBinary pData ) {
		// pData must not be null, and its binary bytes become the frame.
		this( ArgumentTool.nonNullArgument( pData ).getBinary().getBytes() );
	}

	public PacketAttributeIPFrameImpl( byte[] pRawFrame ) {
		super( PacketAttributeIPFrame.NAME );
		// createIPFrame swaps a null array for an empty one, so mFrame is set even for null input.
		mFrame = createIPFrame( pRawFrame );
	}

	public PacketAttributeIPFrameImpl( byte[] pRawFrame, int pnOffset, int pnLength ) {
		super( PacketAttributeIPFrame.NAME );
		// This form passes the array, including null, straight to the frame.
		mFrame = new IPFrameImpl( pRawFrame, pnOffset, pnLength );
	}

	public PacketAttributeIPFrameImpl( PacketAttributeIPFrameImpl pToCopy ) {
		super( pToCopy );
		copyFrameFrom( pToCopy );
	}

	@Override
	public PacketAttributeIPFrameImpl duplicate() {
		return DuplicateTool.checkDuplicated( this, new PacketAttributeIPFrameImpl( this ) );
	}

	@Override
	public void refresh() {
		super.refresh();
		mFrame.invalidateCachedInfo();
	}

	/* standard access */

	@Override
	public final IPFrame getFrame() {
		return mFrame;
	}

	/* construction */

	public static IPFrameImpl createIPFrame( PacketDataBinary pData ) {
		// A null pData becomes a null array, which the byte overload turns into an empty frame.
		return createIPFrame( pData == null ? (byte[]) null : pData.getBinary().getBytes() );
	}

	public static IPFrameImpl createIPFrame( byte[] pRawFrame ) {
		return new IPFrameImpl( pRawFrame == null ? new byte[0] : pRawFrame );
	}

	/* object support */

	@Override
	protected boolean isEqual( Object pOther ) {
		PacketAttributeIPFrameImpl inst = (PacketAttributeIPFrameImpl) pOther;
		return super.isEqual( pOther ) && EqualTool.equals( mFrame, inst.mFrame );
	}

	@Override
	protected int computeHashCode() {
		return HashTool.combine( super.computeHashCode(), HashTool.compute( mFrame ) );
	}

	@Override
	public String toString() {
		return super.toString() + '=' + mFrame.toString();
	}

	private void copyFrameFrom( PacketAttributeIPFrameImpl pToCopy ) {
		mFrame = pToCopy.mFrame.duplicate();
	}

}
