package net.brirodor.sound.riff;

import java.io.IOException;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.DuplicateTool;

/**
 * This class represents a RIFF LIST chunk. This kind of chunk
 * is conceptually equal to a RIFFType, only that it may appear
 * within a RIFFType and usually holds descriptive information.
 */
public final class RIFFList
extends RIFFTypedContainerChunk {


    // ///////////////////////////////////////////////////////////////////
    // constructor and dupicate constructions
    // ///////////////////////////////////////////////////////////////////


    public RIFFList(long pStartOffset, RIFFChunkId pId, DataRange pDataRange) {
        super(pStartOffset, pId, pDataRange);
    }

    public RIFFList(RIFFList source) {
        super(source);
    }

    @Override
    public RIFFList duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFList(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // operations
    // ///////////////////////////////////////////////////////////////////


    @Override
    void accept(RIFFScanner visitor) throws IOException, RIFFException {
        // Double dispatch so the scanner handles LIST chunks through its list path.
        visitor.scanList(this);
    }

    
}
