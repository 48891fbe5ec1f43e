/*
 * Maps an IP address string to a host name.
 */
package net.brirodor.net.wsal;

public interface DnsLookup
{
	public String getNameForIP(final String pIPAddress);
}
