package net.brirodor.util;

/**
 * A read-only collection of {@link NamedItem}s with unique names, iterated in the order they were added.
 */
public interface ReadOnlyNamedItemMap<T extends NamedItem> extends Iterable<T>
{
}
