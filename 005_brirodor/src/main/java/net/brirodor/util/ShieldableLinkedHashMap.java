package net.brirodor.util;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap (insertion order) that can be handed out as a {@link ReadOnlyMap}.
 */
public class ShieldableLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements ReadOnlyMap<K, V>
{
   /**
    * ReadOnlyMap.get is met by LinkedHashMap's own get; nothing else is added.
    */
   private static final long serialVersionUID = 1L;
}
