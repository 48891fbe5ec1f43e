/*
 * Pushes 20 packets from a random source, seeded with 7 and sized from 100 up to but not including
 * 500 bytes, through a processor. The processor's handler keeps statistics and adds an index
 * attribute, and its combined sink copies every packet to a keep-all memory sink, a
 * keep-last-three memory sink, a statistics sink wrapped around a size filter, and a discarding
 * sink. Afterwards the test recomputes the count, total and minimum size, and the number of large
 * packets, from the kept packets and compares them with what the handler, sinks and filter report.
 */
package net.brirodor.packet.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.util.filter.FilterBase;

import org.junit.Test;

/**
 * The packet pipeline: source, handler, sinks and statistics.
 */
public class PacketPipelineTest
{
   /** Accepts packets of at least 300 bytes. */
   private static final class Large extends FilterBase<Packet>
   {
      /**
       * The 300-byte threshold must match the largeCount computation in the test so the two counts
       * agree.
       */
      @Override
      protected boolean isAcceptable(Packet pPacket)
      {
         return pPacket.getData().getSize() >= 300;
      }
   }

   @Test
   public void packetsFlowThroughHandlerAndSinksWithStatistics() throws PacketException
   {
      final PacketHandlerStats handlerStats = new PacketHandlerStats(new PacketHandlerCreateIndex());
      final PacketSinkMemory all = new PacketSinkMemory(0);
      // Limit 0 keeps all 20 packets; limit 3 keeps only the newest three, so its third entry is
      // the same packet as the twentieth in all.
      final PacketSinkMemory last = new PacketSinkMemory(3);
      final PacketSinkMemory largeOnly = new PacketSinkMemory(0);
      // Statistics sit outside the filter, so they count all 20 packets, while only the large ones
      // get through to largeOnly.
      final PacketSinkStats large = new PacketSinkStats(new PacketSinkFiltered(largeOnly, new Large()));
      final PacketProcessorBase processor = new PacketProcessorBase(
            new PacketSourceRandom(new Random(7), 20, 100, 500), handlerStats,
            new PacketSinkCombined(all, last, large, new PacketSinkDiscard()));
      processor.processAllAvailablePackets();
      processor.close();

      assertEquals(20, all.getPackets().size());
      assertEquals(3, last.getPackets().size());
      assertEquals(all.getPackets().get(19), last.getPackets().get(2));
      assertEquals(20, handlerStats.getStatistics().getPacketCount());
      long total = 0;
      long min = Long.MAX_VALUE;
      int largeCount = 0;
      for (Packet packet : all.getPackets())
      {
         final long size = packet.getData().getSize();
         total += size;
         min = Math.min(min, size);
         largeCount += (size >= 300) ? 1 : 0;
         // Checks the source's size range: at least 100 and below 500.
         assertTrue(size >= 100 && size < 500);
      }
      assertEquals(total, handlerStats.getStatistics().getAccumulatedPacketSize());
      assertEquals(min, handlerStats.getStatistics().getMinimumPacketSize());
      // the stats sink counts what reaches it; the filter behind it drops the small ones
      assertEquals(20, large.getStatistics().getPacketCount());
      // With the fixed seed both small and large packets occur, so the filter is shown both to
      // drop and to pass packets.
      assertTrue(largeCount > 0 && largeCount < 20);
      assertEquals(largeCount, largeOnly.getPackets().size());
      // The index attribute comes from PacketHandlerCreateIndex, the handler wrapped by the
      // statistics handler.
      assertTrue(all.getPackets().get(5).hasAttribute("Index"));
   }
}
