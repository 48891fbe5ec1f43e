/*
 * Holds a table from IP address strings to host names, loaded from and saved to a text format of
 * "address: name, name, ..." lines. Each row is an array: normalized address, the raw name text,
 * then the names that passed filtering. mapIPToName stores a shorter row of address and one name,
 * and getNameForIP handles both row shapes. Keys are the string form of IPAddressImpl on both the
 * parse and the map path, and saveTo relies on that form surviving a round trip to find each row
 * again.
 */
package net.brirodor.net.wsal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import net.brirodor.net.ip.IPAddressImpl;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.IllegalFormatException;

public final class DnsLookupTable implements DnsLookup
{
	/**
	 * Values follow the row layout: index 0 address, index 1 raw names, from index 2 the valid
	 * names.
	 */
	private final HashMap<String, String[]> ipToNames;

	public DnsLookupTable()
	{
		super();

		this.ipToNames= new HashMap<String, String[]>();
	}

	/**
	 * Retrieves the current number of IP addresses mapped to their host names.
	 *
	 * @return an integer >= <code>0</code>
	 */
	public final int getSize()
	{
		return (this.ipToNames.size());
	}

	/**
	 * Retrieves all known IP addresses mapped to host names
	 * ({@linkplain #getSize() number} given by {@link #getSize()}).
	 *
	 * @return IP addresses in an unspecified order
	 */
	public final Set<String> getKnownIPs()
	{
		// This is the map's live key view, so changes to the table show through it.
		return (this.ipToNames.keySet());
	}

	/**
	 * Retrieves the (possibly) known host name of the given <code>pIPAddress</code>.
	 *
	 * @param pIPAddress an IP address
	 * @return <code>null</code>, if unknown, else the known name
	 */
	public final String getNameForIP(final String pIPAddress)
	{
		final String[] r= this.ipToNames.get(pIPAddress);

		// Prefers the first valid name at index 2; a two-element row from mapIPToName yields its
		// name at index 1. Lookup is an exact match on the normalized address string.
		return (r != null && r.length > 1 ? r[r.length > 2 ? 2 : 1] : null);
	}

	public final boolean isIPKnown(final String pIPAddress)
	{
		return (this.ipToNames.containsKey(pIPAddress));
	}

	public final void mapIPToName(final String pIPAddress, final String pName)
	{
		// The address is normalized through IPAddressImpl so it matches keys stored by loadFrom;
		// an existing mapping for it is overwritten.
		final String ip= new IPAddressImpl(ArgumentTool.nonEmptyWhenTrimmed(pIPAddress,
			"pIPAddress").trim()).toString();

		/* same layout as parsed lines: IP, raw names, then the names */
		this.ipToNames.put(ip,
			new String[] { ip, ArgumentTool.nonEmptyWhenTrimmed(pName, "pName") });
	}

	public final void clear()
	{
		this.ipToNames.clear();
	}

	public final void loadFromFile(final String pFilename)
		throws IOException
	{
		this.loadFromFile(new File(pFilename));
	}

	public final void loadFromFile(final File pFile)
		throws IOException
	{
		this.loadFrom(new FileReader(pFile));
	}

	public final void loadFrom(final Reader pReader)
		throws IOException
	{
		// The table is emptied before reading, so a format error partway leaves only the lines
		// read so far.
		this.clear();

		final BufferedReader in= pReader instanceof BufferedReader ? (BufferedReader) pReader
			: new BufferedReader(pReader);

		try
		{
			String l;
			String[] v;
			String a;
			int ln= 0;

			while((l= in.readLine()) != null)
			{
				ln++;

				if(l.length() > 0 && (v= parseLine(l)) != null)
				{
					a= v[0];

					// Two lines for the same address, compared after normalization, are a format
					// error rather than a silent overwrite.
					if(this.ipToNames.containsKey(a))
						throw (new IllegalFormatException("double mapping of " + a));

					this.ipToNames.put(a, v);
				}
			}
		}
		finally
		{
			// The given reader is closed here too, so callers must not reuse it.
			in.close();
		}
	}

	private static String[] parseLine(final String pLine)
	{
		// Splits at the first colon only; everything after it is the name list.
		final String[] o= pLine.split(":", 2);

		if(o.length != 2)
			throw (new IllegalFormatException("IP/Name delimiter not found: \"" + pLine
				+ "\""));

		String a;

		try
		{
			a= new IPAddressImpl(o[0].trim()).toString();
		}
		catch(final IllegalArgumentException e)
		{
			throw (new IllegalFormatException("\"" + o[0].trim() + "\": " + e.getMessage(), e));
		}

		final String n= o[1].trim();
		// Splitting ",," yields an empty array and "" yields one empty string, which is why both
		// cases are rejected below.
		final String[] m= n.split(",");
		int l= m.length;

		for(int i= 0; i < m.length; i++)
			m[i]= m[i].trim();

		// Rejects a line with no names at all.
		if(l == 0 || (l == 1 && m[0].length() == 0))
			throw (new IllegalFormatException("no host names given: \"" + pLine + "\""));

		for(int i= 0; i < m.length; i++)
		{
			final String h= m[i];

			// Drops empty names, names equal to the address and reverse-lookup names ending in
			// ".in-addr.arpa.", lowering l for each.
			if(h.length() == 0 || a.equals(h) || h.endsWith(".in-addr.arpa."))
			{
				m[i]= null;
				l--;
			}
		}

		if(l == 0)
			throw (new IllegalFormatException("no host names are valid: \"" + pLine + "\""));

		final String[] r= new String[l + 2];

		r[0]= a;
		r[1]= n;

		int p= 2;

		for(int i= 0; i < m.length; i++)
		{
			if(m[i] != null)
				r[p++]= m[i];
		}

		return (r);
	}

	public final void saveToFile(final String pFilename)
		throws IOException
	{
		this.saveToFile(new File(pFilename));
	}

	public final void saveToFile(final File pFile)
		throws IOException
	{
		// PrintWriter swallows write errors, so checkError after saveTo is the only way they
		// surface as an IOException.
		final PrintWriter out= new PrintWriter(pFile);

		this.saveTo(out);
		if(out.checkError())
			throw (new IOException(pFile.getName() + ": error while writing"));
	}

	public final void saveTo(final Writer pWriter)
	{
		final PrintWriter out= pWriter instanceof PrintWriter ? (PrintWriter) pWriter
			: new PrintWriter(pWriter);

		try
		{
			/* sort */
			final int l= this.ipToNames.size();
			final String[] ips= new String[l];

			this.ipToNames.keySet().toArray(ips);

			final IPAddressImpl[] sips= new IPAddressImpl[l];

			for(int i= 0; i < l; i++)
			{
				sips[i]= new IPAddressImpl(ips[i]);
			}

			// Rows are written in the sort order of IPAddressImpl rather than the map's order.
			Arrays.sort(sips);

			/* write */
			for(final IPAddressImpl sip: sips)
			{
				final String a= sip.toString();
				final String[] n= this.ipToNames.get(a);

				if(n != null && n.length > 1)
					out.printf("%1$s: %2$s\r\n", a, n[1]);
			}
		}
		finally
		{
			out.close();
		}
	}
}
