package net.brirodor.util;

import java.util.HashSet;

/**
 * A HashSet that can be handed out as a {@link ReadOnlySet}.
 */
public class ShieldableHashSet<T> extends HashSet<T> implements ReadOnlySet<T>
{
   /**
    * ReadOnlySet.contains is met by HashSet's own contains; nothing else is added.
    */
   private static final long serialVersionUID = 1L;
}
