package net.brirodor.sound.cddb;

/**
 * Class for exceptions occurring while communicating with a remote cddb server.
 */
public class CddbRemoteException
    extends CddbException
{
    private static final long serialVersionUID = -1956498285262282536L;

    /**
     * the URL of the remote cddb server that has been queried
     */
    private final String mServer;

    /**
     * the port on the remote cddb server that has been contacted
     */
    private final int mnPort;

    /**
     * the detail status return by the remote cddb server in case of error
     */
    private final int mnStatus;


    /**
     * Constructor for cddb remote exceptions, based on a server url, a server port, and a detail status.
     * 
     * @param  pURL  the URL of the remote cddb server that has been queried
     * @param  pnStatus  the detail status return by the remote cddb server in case of error
     */
    public CddbRemoteException( String pURL, int pnPort, int pnStatus )
    {
        // An empty message is passed on, so getMessage() still shows the server, port and status,
        // followed by an empty detail.
        this( pURL, pnPort, pnStatus, "" );
    }  // CddbRemoteException()


    /**
     * Constructor for cddb remote exceptions, based on a server url, a server port, and a detail status, as well as a detail message.
     * 
     * @param  pURL  the URL of the remote cddb server that has been queried
     * @param  pnStatus  the detail status return by the remote cddb server in case of error
     * @param  pMessage  the detail message
     */
    public CddbRemoteException( String pURL, int pnPort, int pnStatus, String pMessage )
    {
        super( pMessage );

        mServer = pURL;
        mnPort = pnPort;
        mnStatus = pnStatus;
    }  // CddbRemoteException()


    @Override
    public String getMessage()
    {
        // Produces e.g. "host:8880: 409 => no handshake"; status 0 marks a client-side error.
        return( mServer + ":" + mnPort + ": " + mnStatus + " => " + super.getMessage() );
    }  // getMessage()

}  // CddbRemoteException
