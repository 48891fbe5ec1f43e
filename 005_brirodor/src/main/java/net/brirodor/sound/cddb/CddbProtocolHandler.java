package net.brirodor.sound.cddb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringList;
import net.brirodor.util.StringTokenizer;

/**
 * This class offers access to a remote CDDB server via the plain text cddb
 * protocol.
 */
public class CddbProtocolHandler
{
    /**
     * Highest level setProtocolLevel() will request; larger requested levels are clamped down to
     * this value with a warning.
     */
    final public static int LATEST_SUPPORTED_PROTOCOL_LEVEL = 6;
    
   /**
    * the class logger
    */
   private final static Logger logger = Logger.getLogger(CddbProtocolHandler.class);


   /**
    * the server to connect to
    */
   private String server;

   /**
    * the port to connect to
    */
   private int port;

   /**
    * the name of the local host (either the 'real' local host, or 'localhost')
    */
   private String localHost;

   /**
    * the account name of of the current user (not his real name!)
    */
   private String userName;

   /**
    * the network socket to use for communications with the cddb server
    */
   private Socket socket;

   /**
    * the response reader of a connected socket
    */
   private BufferedReader reader;


   /**
    * the command writer of a connected socket
    */
   private BufferedWriter writer;

   /**
    * indicates whether we have been connected in write mode to the server,
    * i.e. whether we can submit new entries or changes
    */
   private boolean writeAccess;

   /**
    * the status code of the last response
    */
   private int statusCode;



   /**
    * the command to start the handshake / 'login' to the server.
    */
   private static final String HELLO_COMMAND = "cddb hello";

   /**
    * the command to retrieve or set protocol levels
    */
   private static final String PROTO_COMMAND = "proto";

   /**
    * the command to retrieve status information from the server
    */
   private static final String STATUS_COMMAND = "stat";

   /**
    * the command to retrieve version information from the server
    */
   private static final String VERSION_COMMAND = "ver";

   /**
    * the command to retrieve help information
    */
   private static final String HELP_COMMAND = "help";

   /**
    * the command to retrieve the message of the day from the server
    */
   private static final String MOTD_COMMAND = "motd";

   /**
    * the command to retrieve site information from the server: which cddb servers mirror each other
    */
   private static final String SITES_COMMAND = "sites";

   /**
    * the command to list the categories supported by the remote database
    */
   private static final String LIST_CATEGORIES_COMMAND = "cddb lscat";

   /**
    * the command to retrieve an id for the current disc
    */
   private static final String DISC_ID_COMMAND = "discid";

   /**
    * the command to query the cddb server for cd information
    */
   private static final String QUERY_COMMAND = "cddb query";

   /**
    * the command to read specific cddb entries
    */
   private static final String READ_COMMAND = "cddb read";

   /**
    * the command to quit a cddb server connection again
    */
   private static final String QUIT_COMMAND = "quit";

   /**
    * the terminating character of a multi-line response
    */
   private static final String TERMINATOR = ".";



   /**
    *    200 Ok, Welcome, "Joe User", you are allowed to write and read.
    */
   private static final int STATUS_READY_WRITE = 200;

   /**
    *    201 Ok, Welcome, "Joe User", read-only access.
    */
   private static final int STATUS_READY_READ_ONLY = 201;

   /**
    *    432 No Connections allowed: Permission denied.
    */
   private static final int STATUS_NO_PERMISSION = 432;

   /**
    *    433 No connections allowed: Too many users (<Number>).
    */
   private static final int STATUS_TOO_MANY_USERS = 433;

   /**
    *    434 No connections allowed: System load too high (<load>).
    */
   private static final int STATUS_SYSTEM_LOAD_HIGH = 434;



   /**
    *   200 Hello and welcome <email> running <server> <version> [<level>].
    */
   private static final int STATUS_HANDSHAKE_OK = 200;

   /**
    *    431 Handshake not successful, closing connection.
    */
   private static final int STATUS_HANDSHAKE_FAILED = 431;

   /**
    *    402 Already shook hands.
    */
   private static final int STATUS_ALREADY_CONNECTED = 402;



   /**
    *    200 OK, protocol version <level> now active [use cddb hello to continue].
    */
   private static final int STATUS_PROTO_OK = 200;

   /**
    *    201 OK, protocol version temporarily <level> (limited by server).
    */
   private static final int STATUS_PROTO_SET = 201;

   /**
    *    501 illegal proto level
    */
   private static final int STATUS_ILLEGAL_PROTO = 501;

   /**
    *    502 Protocol level already set.
    */
   private static final int STATUS_PROTO_ALREADY_SET = 502;



   /**
    *    210 OK, data follows (until '.')
    */
   private static final int STATUS_LISTING_DATA = 210;

   /**
    *    200 OK
    */
   private static final int STATUS_OK_DATA = 200;

   /**
    *    210 OK, status information follows (until '.')
    */
   private static final int STATUS_STATUS_LISTING = 210;

   /**
    *    210 OK, help information follows (until '.')
    */
   private static final int STATUS_HELP_LISTING = 210;

   /**
    *    401 No help information available.
    */
   private static final int STATUS_NO_HELP = 401;

   /**
    *    210 OK, site information follows (until '.')
    */
   private static final int STATUS_SITES_LISTING = 210;

   /**
    *    401 No message of the day available.
    */
   private static final int STATUS_NO_MOTD = 401;

   /**
    *    210 OK, cddb version follows (until '.')
    */
   private static final int STATUS_VERSION_LISTING = 210;

   /**
    *    401 No site information available.
    */
   private static final int STATUS_NO_SITES = 401;

   /**
    *    210 OK, entry data follows (until '.')
    */
   private static final int STATUS_READ_LISTING = 210;

   /**
    *    401 No categories available.
    */
   private static final int STATUS_NO_CATEGORIES = 401;



   /**
    *    200 <CDDB ID> (CDDBID computed)
    */
   private static final int STATUS_OK = 200;

   /**
    *    500 Command syntax error
    */
   private static final int STATUS_SYNTAX_ERROR = 500;



   /**
    *    200 <category> <CDDB discid> <disc title> exact match (CDDB query OK)
    */
   private static final int STATUS_OK_SINGLE = 200;

   /**
    *    210 OK, message of the day follows (until '.')
    */
   private static final int STATUS_MOTD_LISTING = 210;

   /**
    *    211 Found inexact matches, list follows. (until terminating `.')
    */
   private static final int STATUS_MULTIPLE_MATCHES = 211;

   /**
    *    202 No match found.
    */
   private static final int STATUS_NO_MATCH = 202;

   /**
    *    403 Database entry is corrupt. (CDDB query)
    */
   private static final int STATUS_DATABASE_CORRUPT_QUERY = 403;

   /**
    *    409 no handshake
    */
   private static final int STATUS_NO_HANDSHAKE = 409;



   /**
    *    210 OK, category list follows (until '.')
    */
   private static final int STATUS_CATEGORIES_LISTING = 210;

   /**
    *    401 Specified CDDB entry not found.
    */
   private static final int STATUS_NO_ENTRY = 401;

   /**
    *    402 Server error.
    */
   private static final int STATUS_SERVER_ERROR = 402;

   /**
    *    403 Database entry is corrupt.
    */
   private static final int STATUS_DATABASE_CORRUPT = 403;

   /**
    *    409 no handshake
    */
   private static final int STATUS_NOT_SHAKEN = 409;



   /**
    *    230 Bye...
    */
   private static final int STATUS_GOODBYE = 230;

   /**
    *    530 Server error, closing connection.
    */
   private static final int STATUS_CLOSING_ERROR = 530;


   /**
    * Constructor, specifies host and port of the CDDB server to use.
    * 
    * After creating a new CddbProtocolHandler, use connect() to connect it to the server.
    */
    public CddbProtocolHandler(String pServer, 
                               int pnPort )
    {
        // Both arguments are validated up front, so a handler never exists with an empty server
        // name or a non-positive port.
        server = ArgumentTool.nonEmptyString( pServer, "pServer" );
        port = ArgumentTool.positiveValue( pnPort, "pnPort" );

        // determine user name, which is part of the connection handshake
        userName = System.getProperty( "user.name" );

        // determine host name, which is part of the connection handshake
        localHost = "localhost";  // fallback
        // If the local host name cannot be resolved, the "localhost" fallback stays in place and
        // the handshake still goes ahead.
        try
        {
            localHost = InetAddress.getLocalHost().getHostName();
        }
        catch( UnknownHostException e )
        {
        }
    }  // CddbProtocolHandler()
    
    /**
     * Connect to the cddb server, and do the protocol handshake so that we can
     * submit commands.
     */
    public void connect()
        throws CddbRemoteException
    {
        logger.debug( "connect() start" );
        boolean bCleanUp = false;
        try
        {
            // make sure we are not already connected
            checkConnectionState( false );
            bCleanUp = true;

            // connect (without actually retrieving a server welcome response yet)
            try
            {
                // The socket is assigned before the streams are built; if connect() fails from here
                // on, the socket is closed again so that a later connect() can be attempted.
                socket = new Socket( server, port );
                
                // use UTF-8 explicitly, so that the protocol is independent of
                // platform-specific default settings
                reader = new BufferedReader(
                             new InputStreamReader( 
                                    socket.getInputStream(), 
                                    "UTF-8" ) );
                writer = new BufferedWriter(
                             new OutputStreamWriter( 
                                    socket.getOutputStream(), 
                                    "UTF-8" ) );
            }
            catch( IOException e )
            {
                // Socket and stream errors carry status 0, which separates local failures from
                // server status codes.
                throw createGeneralError( e.toString() );
            }

            // get initial server response
            //  200 <greeting>
            //  201 OK READ ONLY
            //  432 No Connections allowed: Permission denied.
            //  433 No connections allowed: Too many users (<Number>).
            //  434 No connections allowed: System load too high (<load>).
            readResponse();
            // The greeting decides write access; any code other than 200 or 201 aborts connect()
            // with an exception, and the socket is closed again.
            switch( statusCode )
            {
                case STATUS_READY_WRITE:
                {
                    writeAccess = true;
                    break;
                }  // case STATUS_READY_WRITE
                
                case STATUS_READY_READ_ONLY:
                {
                    writeAccess = false;
                    break;
                }  // case STATUS_READY_READ_ONLY
                
                case STATUS_NO_PERMISSION:
                {
                    throw createStatusError( statusCode, "permission denied" );
                }  // case STATUS_NO_PERMISSION
                
                case STATUS_TOO_MANY_USERS:
                {
                    throw createStatusError( statusCode, "currently too many users active" );
                }  // case STATUS_TOO_MANY_USERS
                
                case STATUS_SYSTEM_LOAD_HIGH:
                {
                    throw createStatusError( statusCode, "system load too high" );
                }  // case STATUS_SYSTEM_LOAD_HIGH
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )

            // send handshake request; error conditions are OK
            sendCommand( HELLO_COMMAND + " " + userName + " " + localHost + " " + CddbFormat.CLIENT_IDENTIFIER );
            
            // The hello reply is read only after the greeting, because the server sends its
            // greeting first and replies stay in order on one stream.
            String response = readResponse();
            switch( statusCode )
            {
                case STATUS_HANDSHAKE_OK:
                {
                    // fall through
                }
                // 402 means the session already shook hands; it counts as success, so repeating
                // hello is harmless.
                case STATUS_ALREADY_CONNECTED:
                {
                    if( logger.isInfoEnabled() )
                    {
                        logger.info( "connected: " + response );
                    }
                    break;
                }  // case STATUS_HANDSHAKE_OK

                case STATUS_HANDSHAKE_FAILED:
                {
                    throw createStatusError( statusCode, "handshake not successful" );
                }  // case STATUS_HANDSHAKE_FAILED
                
                case STATUS_NO_PERMISSION:
                {
                    throw createStatusError( statusCode, "permission denied" );
                }  // case STATUS_NO_PERMISSION
                
                case STATUS_TOO_MANY_USERS:
                {
                    throw createStatusError( statusCode, "currently too many users active" );
                }  // case STATUS_TOO_MANY_USERS
                
                case STATUS_SYSTEM_LOAD_HIGH:
                {
                    throw createStatusError( statusCode, "system load too high" );
                }  // case STATUS_SYSTEM_LOAD_HIGH
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
            bCleanUp = false;
        }  // try
        finally
        {
            if( bCleanUp && (socket != null) )
            {
                try
                {
                    socket.close();
                }
                catch( IOException e )
                {
                }
                socket = null;
                reader = null;
                writer = null;
                writeAccess = false;
            }
            logger.debug( "connect() end" );
        }  // finally
    }  // connect()


    /**
     * Check if the cddb server is currently connected or not.
     */
    public boolean isConnected()
    {
        // Connection state is tracked only by the socket reference; a socket closed by the peer
        // still counts as connected until disconnect() runs.
        return( socket != null );
    }  // isConnected()
    
    
    /**
     * Check if write access to the cddb server is currently enabled.
     */
    public final boolean hasWriteAccess()
    {
        // Checking isConnected() first makes a stale writeAccess flag from an earlier session
        // irrelevant.
        return( (isConnected()) && (writeAccess) );
    }  // hasWriteAccess()
    
    
    /**
     * Disconnect from the cddb server.
     */
    public void disconnect()
        throws CddbRemoteException
    {
        logger.debug( "disconnect() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // send disconnect command
            sendCommand( QUIT_COMMAND );

            // read response
            String response = readResponse();
            if( logger.isInfoEnabled() )
            {
                logger.info( "disconnected: " + response );
            }
            
            // now close our socket; note that this loses the response of the above
            // command in case of error
            try
            {
                // The socket is closed before the status is checked, so a failing quit reply still
                // releases the connection before the error is thrown.
                socket.close();
            }
            catch( IOException e )
            {
                throw createGeneralError( e.toString() );
            }
            
            // finally check server status
            switch( statusCode )
            {
                case STATUS_GOODBYE:
                {
                    // raise no error condition
                    break;
                }  // case STATUS_GOODBYE
                
                case STATUS_CLOSING_ERROR:
                {
                    throw createStatusError( statusCode, "error, closing connection" );
                }  // case STATUS_CLOSING_ERROR
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            // make sure our object's state is clean
            socket = null;
            // The finally block resets all session state even when quit or close fails, so
            // connect() can be called again afterwards.
            reader = null;
            writer = null;
            writeAccess = false;
            statusCode = 0;
            
            logger.debug( "disconnect() end" );
        }  // finally
    }  // disconnect()
    
   
    /**
     * Get supported and enabled cddb protocol levels.
     * @return  the current remote protocol and highest supported remote protocol
     */
    public int[] getProtocolLevels()
        throws CddbRemoteException
    {
        logger.debug( "getProtocolLevels() start" );
        try
        {
            // make sure we are connected
            requireConnected();
            
            // query
            sendCommand( PROTO_COMMAND );
            // Index 0 holds the current level and index 1 the highest supported level.
            int[] result = new int[2];
            
            // get server response
            //  200 OK, protocol version <l> now active [use cddb hello to continue].
            //  501 illegal proto level
            String response = readResponse();
            // Only 200 is accepted; a protocol-level reply with any other status is treated as an
            // unexpected server state.
            switch( statusCode )
            {
                case STATUS_PROTO_OK:
                {
                    break;
                }  // case STATUS_PROTO_OK
                    
                default:
                    throw createStatusError( statusCode, "unexpected server status" );
            }  // switch( statusCode )
            
            // get both levels
            StringTokenizer tokenizer = new StringTokenizer( response, " ," );
            String s1 = null;
            String s2 = null;
            try
            {
                // Token positions follow the reply layout split on spaces and commas; for example
                // "200 CDDB protocol level: current 6, supported 6" gives token 5 = "6" and token
                // 8 = "6".
                s1 = tokenizer.getToken( 5 );
                s2 = tokenizer.getToken( 8 );
            }
            catch( NoSuchElementException e )
            {
                // no further tokens when expected
                throw createGeneralError( "invalid server response: " + response );
            }
            try
            {
                result[0] = Integer.parseInt( s1 );
                result[1] = Integer.parseInt( s2 );
                return( result );
            }
            catch( NumberFormatException e )
            {
                throw createGeneralError( "invalid server response: " + response );
            }
        }  // try
        finally
        {
            logger.debug( "getProtocolLevels() end" );
        }  // finally
    }  // getProtocolLevels()


    /**
     * Set a new cddb protocol mode.
     */
    public void setProtocolLevel( int pnProtocolLevel )
        throws CddbRemoteException
    {
        logger.debug( "setProtocolLevel() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // Requests above the latest supported level are clamped, e.g. 7 becomes 6; lower
            // values, including zero or negatives, are passed to the server unchanged.
            int nEffectiveProtocolLevel = pnProtocolLevel <= LATEST_SUPPORTED_PROTOCOL_LEVEL ? pnProtocolLevel : LATEST_SUPPORTED_PROTOCOL_LEVEL;
            if( nEffectiveProtocolLevel != pnProtocolLevel )
            {
                logger.warn( "restricting protocol level to latest supported " + LATEST_SUPPORTED_PROTOCOL_LEVEL + " (as opposed to the requested " + pnProtocolLevel + ")" );
            }
            
            // query
            sendCommand( PROTO_COMMAND + " " + nEffectiveProtocolLevel );
            readResponse();
            
            switch( statusCode )
            {
                // Only 201 counts as success here; a 200 reply for this command falls through to
                // the default branch and throws.
                case STATUS_PROTO_SET:
                {
                    if( logger.isInfoEnabled() )
                    {
                        logger.info( "protocol level set to " + nEffectiveProtocolLevel );
                    }
                    break;
                }  // case STATUS_PROTO_SET
                
                case STATUS_ILLEGAL_PROTO:
                {
                    throw createStatusError( statusCode, "illegal protocol level" );
                }  // case STATUS_ILLEGAL_PROTO
                
                case STATUS_PROTO_ALREADY_SET:
                {
                    throw createStatusError( statusCode, "protocol level already set" );
                }  // case STATUS_PROTO_ALREADY_SET
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "setProtocolLevel() end" );
        }  // finally
    }  // setProtocolLevel()



    /**
     * Retrieve the cddb server status information.
     */
    public StringList getStatus()
        throws CddbRemoteException
    {
        logger.debug( "getStatus() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            sendCommand( STATUS_COMMAND );
            readResponse();
            switch( statusCode )
            {
                case STATUS_STATUS_LISTING:
                {
                    // The body must be read up to the "." line even if the caller ignores it;
                    // otherwise the leftover lines would be parsed as the next reply's status.
                    StringList result = readMultiLineServerResponse();
                    
                    logger.info( "status successfully retrieved" );
                    return( result );
                }  // case STATUS_STATUS_LISTING
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getStatus() end" );
        }  // finally
    }  // getStatus()



    /**
     * Retrieve the cddb server version information.
     */
    public String getVersion()
        throws CddbRemoteException
    {
        logger.debug( "getVersion() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // query
            sendCommand( VERSION_COMMAND );
            
            // check response, and create result string
            String firstLine = readResponse();
            StringBuilder sb = new StringBuilder();
            switch( statusCode )
            {
                // Code 200 carries the version on the status line itself; substring(4) strips the
                // three-digit code and the following space.
                case STATUS_OK_DATA:
                {
                    // single line server response
                    sb.append( firstLine.substring( 4 ) );
                    break;
                }  // case STATUS_OK_DATA

                // Multi-line entries are joined with CRLF, and the final line also ends with CRLF.
                case STATUS_VERSION_LISTING:
                {
                    // multi line server response
                    StringList result = readMultiLineServerResponse();
                    
                    for( int i = 0 ; i < result.getSize() ; i++ )
                    {
                        sb.append( result.getEntry( i ) );
                        sb.append( "\r\n" );
                    }  // for()
                    
                    break;
                }  // case STATUS_VERSION_LISTING
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
            
            logger.info( "version successfully retrieved" );
            return( sb.toString() );
        }  // try
        finally
        {
            logger.debug( "getVersion() end" );
        }  // finally
    }  // getVersion()



    /**
     * Retrieve the cddb server help information.
     */
    public StringList getHelp()
        throws CddbRemoteException
    {
        return( getHelp( null ) );
    }  // getHelp()  (without argument)


    /**
     * Retrieve cddb server help information for a specific keyword.
     * 
     * @param  psKeyword  the keyword to get help for, or null to get general help
     */
    public StringList getHelp( String psKeyword )
        throws CddbRemoteException
    {
        logger.debug( "getHelp() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // A null or empty keyword sends a bare "help" rather than "help " with a trailing
            // space.
            if( (psKeyword == null) || (psKeyword.length() <= 0) )
            {
                // no keyword or empty keyword
                sendCommand( HELP_COMMAND );
            }
            else
            {
                sendCommand( HELP_COMMAND + " " + psKeyword );
            }
            readResponse();
            switch( statusCode )
            {
                case STATUS_HELP_LISTING:
                {
                    StringList result = readMultiLineServerResponse();
                    
                    logger.info( "help successfully retrieved" );
                    return( result );
                }  // case STATUS_HELP_LISTING
                
                case STATUS_NO_HELP:
                {
                    throw createStatusError( statusCode, "no help information available" );
                }  // case STATUS_NO_HELP
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getHelp() end" );
        }  // finally
    }  // getHelp()



    /**
     * Retrieve the cddb server message of the day.
     */
    public String getMessageOfTheDay()
        throws CddbRemoteException
    {
        logger.debug( "getMessageOfTheDay() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // query
            sendCommand( MOTD_COMMAND );
            readResponse();
            switch( statusCode )
            {
                case STATUS_MOTD_LISTING:
                {
                    StringList result = readMultiLineServerResponse();
                    
                    logger.info( "message of the day successfully retrieved" );
                    StringBuilder sb = new StringBuilder();
                    for( int i = 0 ; i < result.getSize() ; i++ )
                    {
                        sb.append( result.getEntry( i ) );
                        sb.append( "\r\n" );
                    }  // for()
                    
                    return( sb.toString() );
                }  // case STATUS_MOTD_LISTING

                case STATUS_NO_MOTD:
                {
                    throw createStatusError( statusCode, "no message of the day available" );
                }  // case STATUS_NO_MOTD
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getMessageOfTheDay() end" );
        }  // finally
    }  // getMessageOfTheDay()



    /**
     * Retrieve the cddb server's mirrored servers.
     */
    public StringList getSites()
        throws CddbRemoteException
    {
        logger.debug( "getSites() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            sendCommand( SITES_COMMAND );
            readResponse();
            switch( statusCode )
            {
                case STATUS_SITES_LISTING:
                {
                    StringList result = readMultiLineServerResponse();
                    
                    logger.info( "sites successfully retrieved" );
                    return( result );
                }  // case STATUS_SITES_LISTING
                
                case STATUS_NO_SITES:
                {
                    throw createStatusError( statusCode, "no site information available" );
                }  // case STATUS_NO_SITES
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getSites() end" );
        }  // finally
    }  // getSites()



    /**
     * Retrieve the cddb server's available categories.
     */
    public StringList getCategories()
        throws CddbRemoteException
    {
        logger.debug( "getCategories() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // query
            sendCommand( LIST_CATEGORIES_COMMAND );
            readResponse();
            switch( statusCode )
            {
                case STATUS_CATEGORIES_LISTING:
                {
                    StringList result = readMultiLineServerResponse();
                    
                    logger.info( "categories successfully retrieved" );
                    return( result );
                }  // case STATUS_CATEGORIES_LISTING

                case STATUS_NO_CATEGORIES:
                {
                    throw createStatusError( statusCode, "no category information available" );
                }  // case STATUS_NO_CATEGORIES

                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getCategories() end" );
        }  // finally
    }  // getCategories()



    /**
     * Get the CddbId for the specified fingerprint.
     * 
     * @param  pFingerprint  the disc fingerprint as specified by cddb. This is NOT the cddb disc id of the cd at hand.
     */
    public CddbId getDiscId( CddbFingerprint pFingerprint )
        throws CddbFormatException, CddbRemoteException
    {
        logger.debug( "getDiscId() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // cut off cddb disc id from fingerprint: only send the track frame offset numbers
            sendCommand( DISC_ID_COMMAND + pFingerprint.toString().substring( 8 ) );
            String response = readResponse();
            switch( statusCode )
            {
                case STATUS_OK:
                {
                    logger.info( "disc id successfully calculated" );
                    // The disc id is taken as the fifth space-separated token of the reply; a
                    // shorter reply makes the tokenizer fail rather than return a status error.
                    return( new CddbId( new StringTokenizer( response, " " ).getToken( 4 ) ) );
                }  // case STATUS_OK
                
                case STATUS_SYNTAX_ERROR:
                {
                    throw createStatusError( statusCode, "command syntax error" );
                }  // case STATUS_SYNTAX_ERROR

                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "getDiscId() end" );
        }  // finally
    }  // getDiscId()



    /**
     * Issue a cddb query with the specified parameters, and return the result.
     * 
     * @param  pFingerprint  the disc fingerprint to query
     */
    public CddbQueryResult[] query( CddbFingerprint pFingerprint )
        throws CddbFormatException, CddbRemoteException
    {
        logger.debug( "query() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            sendCommand( QUERY_COMMAND + " " + pFingerprint.toString() );

            // read and interpet response
            String response = readResponse();

            // Stays empty on a no-match reply, so query() then returns a zero-length array instead
            // of null.
            ArrayList<String> rawResults = new ArrayList<String>( 20 );

            switch( statusCode )
            {
                // For a 200 reply, substring(4) strips the status code and space, so the single
                // match has the same "<category> <disc id> <title>" form as a listing line.
                case STATUS_OK_SINGLE:
                {
                    // single match: the rest of the status line is the result
                    rawResults.add( response.substring( 4 ) );
                    logger.info( "single exact match successfully retrieved" );
                    break;
                }  // case STATUS_OK_SINGLE
                
                case STATUS_NO_MATCH:
                {
                    logger.info( "no match found" );
                    break;
                }  // case STATUS_NO_MATCH

                // Code 210 is also accepted as a match list and parsed exactly like the 211
                // inexact-match list.
                case STATUS_LISTING_DATA:
                {
                    // fall through
                }
                case STATUS_MULTIPLE_MATCHES:
                {
                    // one result per line, up to the terminating '.'
                    StringList multiLineResult = readMultiLineServerResponse();
                    
                    for( int i = 0 ; i < multiLineResult.getSize() ; i++ )
                    {
                        rawResults.add( multiLineResult.getEntry( i ) );
                    }  // for()
                    
                    logger.info( "multiple matches successfully retrieved" );
                    break;
                }  // case STATUS_MULTIPLE_MATCHES
                
                case STATUS_DATABASE_CORRUPT_QUERY:
                {
                    throw createStatusError( statusCode, "database entry is corrupt" );
                }  // case STATUS_DATABASE_CORRUPT_QUERY

                case STATUS_NO_HANDSHAKE:
                {
                    throw createStatusError( statusCode, "no handshake" );
                }  // case STATUS_NO_HANDSHAKE

                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )


            // each raw result has the form: <category> <disc id> <title>

            // convert raw results into something more usable
            CddbQueryResult[] queryResults = new CddbQueryResult[ rawResults.size() ];

            for( int i = 0 ; i < queryResults.length ; i++ )
            {
                String rawResult = rawResults.get( i );
                StringTokenizer tokenizer = new StringTokenizer( rawResult, " " );

                // The title is everything from the third token onward, so spaces inside the title
                // are kept; a line with only two tokens fails in the tokenizer.
                queryResults[i] = new CddbQueryResult(
                    tokenizer.getToken( 0 ),    // category
                    tokenizer.getToken( 1 ),    // disc id
                    rawResult.substring( tokenizer.getTokenPos( 2 ) ) );  // title
            }  // for queryResults

            return( queryResults );
        }  // try
        finally
        {
            logger.debug( "query() end" );
        }  // finally
    }  // query()


    /**
     * Retrieves the details of a specific cddb entry.
     * 
     * @param  cddbQueryResult  the category and cddbid of the entry
     */
    public CddbEntry read( CddbQueryResult cddbQueryResult )
        throws CddbFormatException, CddbRemoteException
    {
        logger.debug( "read() start" );
        try
        {
            // make sure we are connected
            requireConnected();

            // The category and disc id come from an earlier query result; the entry is built from
            // the raw lines joined with CRLF.
            sendCommand( READ_COMMAND + " " + cddbQueryResult.getCategory() + " " + cddbQueryResult.getDiscId() );
            readResponse();
            switch( statusCode )
            {
                case STATUS_LISTING_DATA:
                {
                    StringList result = readMultiLineServerResponse();
                    
                    // now build cddb entry string from result
                    StringBuilder sb = new StringBuilder();
                    for( int i = 0 ; i < result.getSize() ; i++ )
                    {
                        sb.append( result.getEntry( i ) );
                        sb.append( "\r\n" );
                    }  // for()
                    
                    logger.info( "entry data successfully retrieved" );
                    // The category is passed separately because the entry body returned by the
                    // server does not include it.
                    return( new CddbEntry( cddbQueryResult.getCategory(), sb.toString() ) );
                }  // case STATUS_LISTING_DATA
                
                case STATUS_NO_ENTRY:
                {
                    throw createStatusError( statusCode, "specified cddb entry not found" );
                }  // case STATUS_NO_ENTRY
                
                case STATUS_SERVER_ERROR:
                {
                    throw createStatusError( statusCode, "server error" );
                }  // case STATUS_SERVER_ERROR
                
                case STATUS_DATABASE_CORRUPT:
                {
                    throw createStatusError( statusCode, "database entry is corrupt" );
                }  // case STATUS_DATABASE_CORRUPT
                
                case STATUS_NO_HANDSHAKE:
                {
                    throw createStatusError( statusCode, "no handshake" );
                }  // case STATUS_NO_HANDSHAKE
                
                default:
                {
                    throw createStatusError( statusCode, "unexpected server status" );
                }  // default
            }  // switch( statusCode )
        }  // try
        finally
        {
            logger.debug( "read() end" );
        }  // finally
    }  // read()



    @Override
    public String toString()
    {
        return( server + ":" + port );
    }  // toString()


    private void requireConnected()
        throws CddbRemoteException
    {
        checkConnectionState( true );
    }  // requireConnected()


    /**
     * Shared guard: connect() requires the handler to be disconnected, and every other command
     * requires it to be connected.
     */
    private void checkConnectionState( boolean pbExpectedToBeConnected )
        throws CddbRemoteException
    {
        if( (pbExpectedToBeConnected) && (! isConnected()) )
        {
            throw createGeneralError( "not connected" );
        }  // if()
        else if( (! pbExpectedToBeConnected) && (isConnected()) )
        {
            throw createGeneralError( "already connected" );
        }  // else if
    }  // checkConnectionState()


    private String readResponse()
        throws CddbRemoteException
    {
        // single-line respons has a status code -> parse it
        return( readResponseLine( true ) );
    }  // readResponse()


    /**
     * Every line is read through here, so a closed stream (null line) always raises an error
     * instead of looping.
     */
    private String readResponseLine( boolean pbParseStatus )
        throws CddbRemoteException
    {
        // read response
        String line = null;
        try
        {
            line = reader.readLine();
        }
        catch( IOException e )
        {
            throw createGeneralError( "cannot read from server: " + e );
        }

        // check for problems
        if( line == null )
        {
            throw createGeneralError( "got null response from server" );
        }  // if()

        // successful read
        if( logger.isDebugEnabled() )
        {
            logger.debug( "> " + line );
        }

        // Listing lines are read without parsing, so statusCode keeps the value of the reply that
        // opened the listing.
        if( pbParseStatus )
        {
            // single line server response contains numeric operation status;
            // the first three characters are reserved for this
            try
            {
                // Only the first three characters are parsed; a line shorter than three characters
                // throws StringIndexOutOfBoundsException, not the wrapped error.
                statusCode = Integer.parseInt( line.substring( 0, 3 ) );
            }
            catch( NumberFormatException e )
            {
                // this is a server error
                throw createGeneralError( "invalid status: " + e );
            }  // catch( NumberFormatException )
        }  // if( pbParseStatus )

        return( line );
    }  // readResponseLine()


    /**
     * If there is a multi-line response from the cddb server, this method 
     * can be used to retrieve it again up to the final '.' line.
     * 
     * A multi line response is basically a sequence of normal lines in a
     * normal service response.
     */
    public StringList readMultiLineServerResponse()
        throws CddbRemoteException
    {
        StringList result = new StringList();
            
        String line = readResponseLine( false );
        // Only an exact "." line ends the listing; a line that begins with a dot but has more text
        // is kept as data.
        while( ! TERMINATOR.equals( line ) )
        {
            result.appendEntry( line );
            line = readResponseLine( false );
        }  // while()
        
        return( result );
    }  // readMultiLineServerResponse()


    private void sendCommand( String psCommand )
        throws CddbRemoteException
    {
        if( psCommand == null )
        {
            throw createGeneralError( "cannot send null string to server" );
        }
        else
        {
            if( logger.isDebugEnabled() )
            {
                logger.debug( "< " + psCommand );
            }
            try
            {
                writer.write( psCommand );
                // Each command ends with the platform line separator from newLine(), and flush()
                // pushes it out before the reply is awaited.
                writer.newLine();
                writer.flush();
            }  // try
            catch( IOException e )
            {
                throw createGeneralError( "cannot write to server: " + e );
            }  // catch( IOException )
        }  // else
    }  // sendCommand()


    /**
     * Status 0 marks errors that come from the client side rather than from a server reply.
     */
    private CddbRemoteException createGeneralError( String psMessage )
    {
        return( createStatusError( 0, psMessage ) );
    }  // createGeneralError()



    private CddbRemoteException createStatusError( int pnStatusCode, String psMessage )
    {
        CddbRemoteException result;
        if( (psMessage != null) && (psMessage.length() != 0) )
        {
            result = new CddbRemoteException( server, port, pnStatusCode, psMessage );
        }
        else
        {
            result = new CddbRemoteException( server, port, pnStatusCode );
        }
        
        // Every error is logged when it is created, so callers that catch it and throw it again do
        // not lose the record.
        logger.error( result.getMessage() );
        return( result );
    }  // createStatusError()

}  // class CddbProtocolHandler
