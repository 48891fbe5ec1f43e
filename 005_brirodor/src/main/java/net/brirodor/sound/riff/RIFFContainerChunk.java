package net.brirodor.sound.riff;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * This class represents a RIFF container chunk inside a RIFF.
 * 
 * see RIFFChunk
 */
public class RIFFContainerChunk
extends RIFFChunk {

    /**
     * Stays null until the first child is added; the getters and dump treat null as no children.
     */
    private ShieldableArrayList<RIFFChunk> children;


    // ///////////////////////////////////////////////////////////////////
    // constructor and dupicate constructions
    // ///////////////////////////////////////////////////////////////////


    public RIFFContainerChunk(long pStartOffset, RIFFChunkId pId, DataRange pDataRange) {
        super(pStartOffset, pId, pDataRange);
    }

    public RIFFContainerChunk(RIFFContainerChunk source) {
        super(source);
        // The children list is shared with the source, so a child added to either chunk shows up
        // in both.
        children = source.children;
    }

    @Override
    public RIFFContainerChunk duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFContainerChunk(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // attributes
    // ///////////////////////////////////////////////////////////////////


    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * @return returns the read-only list of children, or null if there are none
     */
    public final ReadOnlyList<RIFFChunk> getChildren() {
        // Returns null rather than an empty list when nothing was added; callers must check for
        // it.
        return children;
    }

    /**
     * @param pChildId the id of the child to find
     * @return returns the child with the given id, or null if there isn't any
     */
    public final RIFFChunk findChild(RIFFChunkId pChildId) {
        // Returns the first matching child, so if ids repeat, later children with the same id are
        // never found.
        if (pChildId != null && children != null) {
            for (RIFFChunk c : children) {
                if (c.getId().equals(pChildId)) return c;
            }
        }
        return null;
    }

    /**
     * Adds another child to this chunk. The child must reside
     * within the borders of its parent.
     * 
     * @param pChild the child to add
     * @throws RIFFException when the child exceeds the borders
     * of this parent chunk.
     */
    final void addChild(RIFFChunk pChild)
    throws RIFFException {
        if (pChild != null) {
            // Rejecting children outside the parent's range keeps the tree consistent with the
            // byte layout of the file.
            if (!getDataRange().contains(pChild.getDataRange())) {
                throw new RIFFException("child data " + pChild.getDataRange()
                        + " is not in the range "
                        + getDataRange()
                        + " of its parent");
            }
            if (children == null) children = new ShieldableArrayList<RIFFChunk>();
            children.add(pChild);
        }
    }


    // ///////////////////////////////////////////////////////////////////
    // Object overridables
    // ///////////////////////////////////////////////////////////////////


    @Override
    protected boolean isEqual(Object other) {
        RIFFContainerChunk o = (RIFFContainerChunk) other;
        // Children take part in equality, so two containers match only if their whole subtrees
        // match.
        return super.isEqual(o) && EqualTool.equals(children, o.children);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(children));
    }

    @Override
    public void dump(PrintWriter out, String indent) {
        super.dump(out, indent);
        String childIndent = indent + "  ";
        if (children != null) {
            for (RIFFChunk chunk : children) {
                chunk.dump(out, childIndent);
            }
        }
        out.flush();
    }

    @Override
    void accept(RIFFScanner visitor) throws IOException, RIFFException {
        // Dispatch to the scanner chooses how the chunk is scanned; subclasses override this to
        // reach the typed scanning paths.
        visitor.scanContainer(this);
    }

    
}
