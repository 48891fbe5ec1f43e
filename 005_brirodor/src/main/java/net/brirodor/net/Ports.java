package net.brirodor.net;

/**
 * This class serves as container for all port constants necessary for several
 * protocols.
 */
public final class Ports
{
  /**
   * Well-known port numbers of these protocols, all below 1024, so binding them usually needs
   * elevated rights.
   */
  public static final int FTP_DATA                = 20;
  public static final int FTP                     = 21;
  public static final int SSH                     = 22;
  public static final int TELNET                  = 23;
  public static final int SMTP                    = 25;
  public static final int DNS                     = 53;
  public static final int HTTP                    = 80;
  public static final int POP3                    = 110;
  public static final int NNTP                    = 119;
  public static final int NTP                     = 123;
  public static final int NETBIOS_NS              = 137;
  public static final int NETBIOS_DGM             = 138;
  public static final int NETBIOS_SSN             = 139;
  public static final int IMAP                    = 143;
  public static final int SNMP                    = 161;
  public static final int IRC                     = 194;
  public static final int LDAP                    = 389;
  public static final int HTTPS                   = 443;
  public static final int MICROSOFT_DS            = 445;
  public static final int NNTPS                   = 563;
  /**
   * The secure variants have their own reserved ports, separate from the plain protocol ports
   * above.
   */
  public static final int FTPS_DATA               = 989;
  public static final int FTPS                    = 990;
  public static final int TELNETS                 = 992;
  public static final int IMAPS                   = 993;
  public static final int IRCS                    = 994;
  public static final int POP3S                   = 995;
  /**
   * The minimum port number that can be assigned to an endpoint, that is, a
   * socket or a channel, by the operating system.
   */
  public static final int MINIMUM_PORT_NUMBER     = 1;
  /**
   * The maximum port number that can be assigned to an endpoint, that is, a
   * socket or a channel, by the operating system.
   */
  public static final int MAXIMUM_PORT_NUMBER     = 65535;

  /**
   * Private so the class is never instantiated; it only carries constants.
   */
  private Ports()
  {
    super();
  }
}

// no further classes after this point
