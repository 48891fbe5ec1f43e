package net.brirodor.java.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.util.EOL;

/**
 * The class file tools on a class compiled by javac: disassembly and reassembly, and verification.
 */
public class JavaBytecodeToolsTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private byte[] mBytes;

   private JavaClass mClass;

   @Before
   public void compileSample() throws Exception
   {
      mBytes = Files.readAllBytes(SampleClass.compile(mTemp.getRoot()).toPath());
      mClass = SampleClass.parse(mBytes);
   }

   private String jasmin(boolean pLabels, boolean pOffsets)
   {
      final JavaDisassembler disassembler = new JavaDisassembler(EOL.LF, "  ");
      disassembler.setPrintHeader(false);
      disassembler.setUseLabels(pLabels);
      disassembler.setPrintOffsets(pOffsets);
      return disassembler.getJasmin(mClass);
   }

   @Test
   public void disassemblyWithLabelsReassemblesToAnEquivalentClass() throws Exception
   {
      for (boolean offsets : new boolean[] { true, false })
      {
         final byte[] bytes = new JavaAssembler().assemble(jasmin(true, offsets));
         final JavaClass back = SampleClass.parse(bytes);
         assertEquals(61, back.getMajor());
         assertEquals(0, back.getMinor());
         assertEquals(mClass.getMethods().length, back.getMethods().length);
         for (int i = 0; i < mClass.getMethods().length; i++)
         {
            assertEquals(mClass.getMethods()[i].toString(), back.getMethods()[i].toString());
            assertEquals(mClass.getMethods()[i].getLineNumberTable().toString(), back.getMethods()[i].getLineNumberTable().toString());
         }
         assertEquals(mClass.getFields()[0].toString(), back.getFields()[0].toString());
         // the JVM loads and verifies it, and it runs as the original
         assertEquals("zero", SampleClass.call(bytes, 0, "kind", 0));
         assertEquals("big", SampleClass.call(bytes, 0, "kind", 500));
         assertNull(SampleClass.call(bytes, 0, "kind", 50));
         assertEquals(10 + 6 + 1, SampleClass.call(bytes, 10, "total", new int[] { 1, 2, 3 }));
         assertEquals(2, SampleClass.call(bytes, 0, "dims"));
      }
   }

   @Test
   public void invokedynamicReassemblesWithItsBootstrapArguments() throws Exception
   {
      mClass = SampleClass.parse(Files.readAllBytes(SampleClass.compile(mTemp.getRoot(), "Lambda",
         SampleClass.LAMBDA_SOURCE).toPath()));
      final byte[] bytes = new JavaAssembler().assemble(jasmin(true, true));
      // the lambda (method type and handle arguments) and the concatenation recipe (escaped constants) run as before
      assertEquals("value, 20: 43.\u0001\\", SampleClass.call(bytes, 3, "show", 20));
   }

   @Test
   public void verifierNamesTheFaultOfAnUnreadableClass() throws Exception
   {
      for (Method method : mClass.getMethods())
      {
         if (method.getName().equals("kind"))
         {
            // ldc of a Utf8 entry (the method's name) cannot be read back
            final byte[] code = method.getCode().getCode();
            int pc = 0;
            while ((code[pc] & 0xff) != Const.LDC)
            {
               pc++;
            }
            code[pc + 1] = (byte) method.getNameIndex();
            method.getCode().setCode(code);
         }
      }
      final JavaClassVerificationException fault = assertThrows(JavaClassVerificationException.class,
         () -> new JavaClassVerifier().verify(mClass));
      assertTrue(fault.getMessage(), fault.getMessage().contains("IllegalArgumentException"));
   }
}
