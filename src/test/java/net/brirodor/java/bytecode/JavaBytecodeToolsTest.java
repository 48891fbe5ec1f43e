package net.brirodor.java.bytecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.java.JavaClassFileVersion;
import net.brirodor.util.EOL;

/**
 * The class file tools on a class compiled by javac: disassembly and reassembly, verification, the constant pool
 * rows, the decompiler views and the version table.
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
   public void versionsMapToPlatforms()
   {
      assertEquals("Java SE 17", JavaClassFileVersion.fromVersion(61, 0).getPlatformDescription());
      assertEquals(JavaClassFileVersion.JDK_1_1, JavaClassFileVersion.fromVersion(45, 3));
      assertEquals(JavaClassFileVersion.UNKNOWN, JavaClassFileVersion.fromVersion(200, 0));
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
   public void withoutLabelsTargetsAndOffsetsArePlainNumbers()
   {
      final String text = jasmin(false, true);
      assertFalse(text.matches("(?s).*\\nL\\d+:.*"));
      assertTrue(text, text.matches("(?s).*\\n  goto \\d+ +; \\d+\\n.*"));
      assertTrue(text.matches("(?s).*\\.catch java/lang/NumberFormatException from \\d+ to \\d+ using \\d+\\n.*"));
      final String labels = jasmin(true, false);
      assertTrue(labels.matches("(?s).*\\nL\\d+:\\n.*"));
      assertFalse(labels.contains(" ; "));
   }

   @Test
   public void assemblyFaultsGiveTheirLine() throws Exception
   {
      final String[] lines = jasmin(true, true).split("\n");
      final int kind = java.util.Arrays.asList(lines).indexOf(".method public kind(I)Ljava/lang/String;");
      int load = kind;
      while (!lines[load].startsWith("  iload_1"))
      {
         load++;
      }
      lines[load] = "  iload_1 x";
      JavaAssemblyException fault = assertThrows(JavaAssemblyException.class,
         () -> new JavaAssembler().assemble(String.join("\n", lines)));
      assertEquals(load + 1, fault.getLineNumber());
      assertEquals(3, fault.getColumnNumber());

      // a misspelt instruction: Jasmin finds it at the line end and echoes the next line
      lines[load] = "  iload_1";
      int ldc = load;
      while (!lines[ldc].startsWith("  ldc "))
      {
         ldc++;
      }
      lines[ldc] = "  ldcx \"zero\"";
      fault = assertThrows(JavaAssemblyException.class, () -> new JavaAssembler().assemble(String.join("\n", lines)));
      assertEquals(ldc + 1, fault.getLineNumber());
      assertEquals(3, fault.getColumnNumber());

      // an undefined label is found where it is used
      final String text = jasmin(true, false);
      final String broken = text.replaceFirst("goto (L\\d+)", "goto Lnowhere");
      final int line = java.util.Arrays.asList(broken.split("\n")).indexOf("  goto Lnowhere") + 1;
      fault = assertThrows(JavaAssemblyException.class, () -> new JavaAssembler().assemble(broken));
      assertEquals(line, fault.getLineNumber());
      assertEquals(8, fault.getColumnNumber());
   }

   @Test
   public void verifierPassesTheClassAndReportsABrokenMethod() throws Exception
   {
      new JavaClassVerifier().verify(mClass);
      for (Method method : mClass.getMethods())
      {
         if (method.getName().equals("small"))
         {
            final byte[] code = method.getCode().getCode();
            assertEquals(Const.IRETURN, code[2] & 0xff);
            code[2] = (byte) Const.ARETURN;
            method.getCode().setCode(code);
         }
      }
      final JavaClassVerificationException fault = assertThrows(JavaClassVerificationException.class,
         () -> new JavaClassVerifier().verify(mClass));
      assertTrue(fault.getMessage(), fault.getMessage().contains("small()I"));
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

   @Test
   public void constantRowsCoverEverySlotAndCountUsers()
   {
      final ConstantPoolInfo info = new ConstantPoolInfo();
      info.setConstantPool(mClass.getConstantPool());
      info.collectUsageInfo(mClass);
      assertEquals(mClass.getConstantPool().getLength(), info.getSize());
      assertTrue(info.get(0).isReservedFirstEntry());
      assertEquals(0, info.get(0).getTypeTag());
      for (int i = 1; i < info.getSize(); i++)
      {
         if (info.get(i).getTypeTag() == Const.CONSTANT_Long)
         {
            assertEquals(2, info.get(i).getRequiredSlotCount());
            assertEquals("1234567890123", info.get(i).getValueString());
            assertNull(info.get(i + 1).getConstant());
            assertTrue(info.get(i + 1).getTypeTag() < 0);
         }
      }
      final ConstantInfo thisClass = info.get(mClass.getClassNameIndex());
      assertTrue(thisClass.getRecordedUses().toString(), thisClass.getRecordedUses().toString().contains("class: this class"));
      assertEquals("Sample", thisClass.getText());
      final ConstantInfo name = info.get(thisClass.getNameIndex());
      assertEquals(1, name.getUsageCount());
      assertEquals(-1, name.getClassIndex());
      assertEquals("CONSTANT_Utf8", name.getType());
   }

   @Test
   public void sortingKeepsThePoolBySlotAndCopiesAreDeep()
   {
      final ConstantPoolInfo info = new ConstantPoolInfo();
      info.setConstantPool(mClass.getConstantPool());
      info.sort((a, b) -> Integer.compare(b.getIndex(), a.getIndex()));
      assertEquals(info.getSize() - 1, info.get(0).getIndex());
      final ConstantPool pool = info.getConstantPool();
      for (int i = 1; i < pool.getLength(); i++)
      {
         assertEquals(String.valueOf(mClass.getConstantPool().getConstantPool()[i]), String.valueOf(pool.getConstantPool()[i]));
      }

      final ConstantPoolInfo copy = new ConstantPoolInfo();
      copy.assign(info);
      assertTrue(copy.isEquivalent(info));
      assertEquals(info.get(0).getIndex(), copy.get(0).getIndex());
      final int slot = mClass.getClassNameIndex() + 0;
      final ConstantInfo utf8 = copy.get(copy.getSize() - 1 - ((ConstantInfo) info.get(info.getSize() - 1 - slot)).getNameIndex());
      utf8.parseValueString("Renamed");
      assertFalse(copy.isEquivalent(info));
      assertEquals("Sample", ((ConstantUtf8) mClass.getConstantPool().getConstant(utf8.getIndex())).getBytes());
      assertThrows(NumberFormatException.class, () -> findTag(copy, Const.CONSTANT_Long).parseValueString("x"));
   }

   private static ConstantInfo findTag(ConstantPoolInfo pInfo, int pTag)
   {
      for (int i = 0; i < pInfo.getSize(); i++)
      {
         if (pInfo.get(i).getTypeTag() == pTag)
         {
            return pInfo.get(i);
         }
      }
      throw new AssertionError(pTag);
   }

   @Test
   public void redundantStringsFollowAnEditedPool()
   {
      final ConstantPoolInfo info = new ConstantPoolInfo();
      info.setConstantPool(mClass.getConstantPool());
      final int nameSlot = info.get(mClass.getClassNameIndex()).getNameIndex();
      info.get(nameSlot).parseValueString("p/Renamed");
      mClass.setConstantPool(info.getConstantPool());
      BCELTool.updateRedundantStrings(mClass);
      assertEquals("p.Renamed", mClass.getClassName());
      assertEquals("java.lang.Object", mClass.getSuperclassName());
      assertEquals("Sample.java", mClass.getSourceFileName());
      assertSame(mClass.getConstantPool(), mClass.getMethods()[0].getConstantPool());
      assertSame(mClass.getConstantPool(), mClass.getMethods()[0].getCode().getConstantPool());
   }

   @Test
   public void decompilerGivesSourceAndDependencies()
   {
      final JavaDecompiler decompiler = new JavaDecompiler(EOL.CRLF, "\t");
      final String source = decompiler.getJavaAbstract(mClass);
      assertTrue(source, source.contains("\tpublic String kind(int pValue) {\r\n"));
      assertTrue(source.contains("public class Sample {"));
      assertEquals("java.lang.Integer\r\njava.lang.NumberFormatException\r\njava.lang.Object\r\njava.lang.String\r\n",
         decompiler.getDependencies(mClass));
   }
}
