/*
 * Lists three vertical placements, of which TableStyleImpl uses MIDDLE as its default.
 */
package net.brirodor.modules.tabulardata;

public enum VerticalAlignment
{
  TOP, MIDDLE, BOTTOM;

  private static final long serialVersionUID = 9202997148140446265L;
}
