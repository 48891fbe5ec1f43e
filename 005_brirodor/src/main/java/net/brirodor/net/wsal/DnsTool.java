/*
 * String helpers for dotted domain names: extracting the last label, extracting the last two
 * labels, and ordering names label by label from the right. All three return null or sort null
 * first for null input.
 */
package net.brirodor.net.wsal;

import net.brirodor.util.StringTool;

public final class DnsTool
{
	private DnsTool()
	{
		super();
	}

	public static String getTLD(final String pDomainName)
	{
		if (pDomainName == null)
			return null;

		final int i = pDomainName.lastIndexOf('.');

		if (i <= 0 || i + 1 >= pDomainName.length())
			return null;

		final String r = pDomainName.substring(i + 1);

		if (r.length() < 2)
			return null;

		return r.toLowerCase();
	}

	public static String getDomainName(final String pDomainName)
	{
		if (pDomainName == null)
			return null;

		/* the last dot.. */
		int i = pDomainName.lastIndexOf('.');

		// At least two characters must come before the last dot, and something must follow it.
		if (i <= 1 || i + 1 >= pDomainName.length())
			return null;

		/* .. and the one before */
		final int j = pDomainName.lastIndexOf('.', i - 1);

		// With only one dot the whole input is returned, without lowercasing.
		if (j < 0)
			return pDomainName;

		// Two adjacent dots, as in "a..com", mean an empty second-to-last label and give null.
		if (j + 1 >= i)
			return null;

		return pDomainName.substring(j + 1).toLowerCase();
	}

	public static int compareDomainNames(final String pDomainName1, final String pDomainName2)
	{
		if(pDomainName1 == pDomainName2)
			return (0);
		else if(pDomainName1 == null && pDomainName2 != null)
			return (-1);
		else if(pDomainName1 != null && pDomainName2 == null)
			return (+1);

		/* split both names */
		final String[] s1 = StringTool.split(pDomainName1, '.');
		final String[] s2 = StringTool.split(pDomainName2, '.');
		final int l1 = s1.length;
		final int l2 = s2.length;
		final int l = Math.min(l1, l2);
		int i1 = l1 - 1;
		int i2 = l2 - 1;

		for(int i = 0; i < l; i++)
		{
			// Compares labels from the right and ignores case, so "com" is compared first, then
			// "example", and so on.
			final int c = s1[i1 - i].compareToIgnoreCase(s2[i2 - i]);

			if(c != 0)
				return (c);
		}

		// If all shared labels match, the name with fewer labels sorts first: "example.com" before
		// "mail.example.com".
		return (l1 == l2 ? 0 : l1 < l2 ? -1 : 1);
	}
}
