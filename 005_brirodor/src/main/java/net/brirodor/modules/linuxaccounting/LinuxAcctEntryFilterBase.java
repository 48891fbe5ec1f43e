/*
 * Common root for entry filters, typed on LinuxAcctEntry. It answers false from isNullSupported.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.filter.FilterBase;

public abstract class LinuxAcctEntryFilterBase
    extends FilterBase<LinuxAcctEntry>
{
  protected LinuxAcctEntryFilterBase() {
    super();
  }

  protected final boolean isNullSupported() {
    return false;
  }
}
