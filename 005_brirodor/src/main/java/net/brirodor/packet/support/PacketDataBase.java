/*
 * Base for payloads that enforces a non-negative size, exact-class assignment and exact-class
 * equality, leaving subclasses hooks for size, copying, comparison and hashing.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketData;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;

public abstract class PacketDataBase implements PacketData, Assignable<PacketDataBase>, Duplicatable<PacketDataBase> {
    protected PacketDataBase() {
    }

    public PacketDataBase(final PacketDataBase pOther) {
    }

    public abstract PacketDataBase duplicate();

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public final int getSize() {
        final int size = determineSize();
        // A negative determineSize result is turned into an IllegalStateException instead of
        // reaching callers.
        if (size < 0) {
            throw new IllegalStateException(getClass().getName() + " returned negative size: " + size);
        }
        return size;
    }

    protected abstract int determineSize();

    @Override
    public final void assign(final PacketDataBase pOther) {
        // Requires the very same class, so a subclass instance cannot be assigned to a
        // parent-typed one; a null argument throws NullPointerException here.
        if (getClass() != pOther.getClass()) {
            throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + getClass());
        }
        // Self-assignment is skipped, so doAssign never copies an object onto itself.
        if (pOther != this) {
            doAssign(pOther);
        }
    }

    protected void doAssign(final Object pOther) {
    }

    @Override
    public final boolean equals(final Object pOther) {
        if (pOther == this) {
            return true;
        }
        if ((pOther != null) && (getClass() == pOther.getClass())) {
            return isEqual(pOther);
        }
        return false;
    }

    protected boolean isEqual(final Object pOther) {
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixing in the class hash makes the hash depend on the class, as the exact-class test in
        // equals does.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return 0;
    }
}
