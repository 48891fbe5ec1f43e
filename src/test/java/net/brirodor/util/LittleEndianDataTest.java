package net.brirodor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class LittleEndianDataTest
{
   @Test
   public void writesLowByteFirstAndReadsItBack() throws IOException
   {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final LittleEndianDataOutput out = new LittleEndianDataOutput(new DataOutputStream(bytes));
      out.writeLEShort((short) 0x0102);
      out.writeLEInt(0x01020304);
      out.writeLEInt(-2);
      out.writeLEFloat(1.5f);
      out.writeLEDouble(-0.25);

      final byte[] data = bytes.toByteArray();
      assertArrayEquals(new byte[] { 2, 1, 4, 3, 2, 1 }, Arrays.copyOf(data, 6));

      final LittleEndianDataInput in = new LittleEndianDataInput(new DataInputStream(new ByteArrayInputStream(data)));
      assertEquals(0x0102, in.readLEShort());
      assertEquals(0x01020304, in.readLEInt());
      assertEquals(-2, in.readLEInt());
      assertEquals(1.5f, in.readLEFloat(), 0f);
      assertEquals(-0.25, in.readLEDouble(), 0.0);
   }

   @Test
   public void readsSignExtended24BitValues() throws IOException
   {
      final byte[] data = { 0x56, 0x34, 0x12, 0x00, 0x00, (byte) 0x80 };
      final LittleEndianDataInput in = new LittleEndianDataInput(new DataInputStream(new ByteArrayInputStream(data)));
      assertEquals(0x123456, in.readLEInt24());
      assertEquals(-0x800000, in.readLEInt24());
   }
}
