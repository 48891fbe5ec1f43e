package net.brirodor.net.ocsp;

/** Indicates that an (for the caller) unrecoverable error occured during an OCSP
 *	request. Thus, this exception is for any kind of unconfigured or technical
 *  error.
 */
public class OcspException extends Exception
{
	private static final long serialVersionUID = 4670705954027084110L;
	
	
//-----------------------------------------------------------------------------

	public OcspException()
	{
		super();

		return;
	}
	

//-----------------------------------------------------------------------------

	public OcspException( final String pMessage )
	{
		// This is a checked exception. The cause-taking constructors keep the underlying technical
		// error attached for the caller.
		super( pMessage );

		return;
	}
	

//-----------------------------------------------------------------------------

	public OcspException( final Throwable pCause )
	{
		super( pCause );

		return;
	}
	

//-----------------------------------------------------------------------------

	public OcspException( final String pMessage, final Throwable pCause )
	{
		super( pMessage, pCause );

		return;
	}
}
