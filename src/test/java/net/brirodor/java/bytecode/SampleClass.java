package net.brirodor.java.bytecode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

/**
 * Small classes compiled for the tests (javac, release 17, with debug information), and a way to run them.
 */
public final class SampleClass
{
   /** The source of the class Sample. */
   public static final String SOURCE = String.join("\n",
      "public class Sample {",
      "   public static final long BIG = 1234567890123L;",
      "   private int mCount;",
      "   public Sample(int pCount) { mCount = pCount; }",
      "   public String kind(int pValue) {",
      "      switch (pValue) { case 0: return \"zero\"; case 1: return \"one\"; case 2: return \"two\";",
      "      default: return pValue > 100 ? \"big\" : null; }",
      "   }",
      "   public int small() { return 7; }",
      "   public int dims() { int[][] a = new int[2][3]; return a.length; }",
      "   public synchronized int total(int[] pValues) {",
      "      int t = 0;",
      "      for (int v : pValues) { t += v; }",
      "      try { t += Integer.parseInt(\"1\"); } catch (NumberFormatException e) { t = -1; }",
      "      return t + mCount;",
      "   }",
      "}");

   /** The source of the class Lambda: invokedynamic for a lambda and for a string concatenation. */
   public static final String LAMBDA_SOURCE = String.join("\n",
      "public class Lambda {",
      "   private final int mCount;",
      "   public Lambda(int pCount) { mCount = pCount; }",
      "   public String show(int pValue) {",
      "      java.util.function.IntUnaryOperator twice = v -> 2 * v + mCount;",
      "      return \"value, \" + pValue + \": \" + twice.applyAsInt(pValue) + \".\\u0001\\\\\";",
      "   }",
      "}");

   private SampleClass()
   {
   }

   /**
    * Compiles Sample into pDir and returns its class file.
    */
   public static File compile(File pDir) throws IOException
   {
      return compile(pDir, "Sample", SOURCE);
   }

   /**
    * Compiles the class pName of pSource into pDir and returns its class file.
    */
   public static File compile(File pDir, String pName, String pSource) throws IOException
   {
      final File source = new File(pDir, pName + ".java");
      Files.write(source.toPath(), pSource.getBytes(StandardCharsets.UTF_8));
      final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      if (javac.run(null, null, null, Arrays.asList("-g", "--release", "17", "-d", pDir.getPath(), source.getPath()).toArray(new String[0])) != 0)
      {
         throw new IOException("javac failed");
      }
      return new File(pDir, pName + ".class");
   }

   /**
    * Returns the parsed class file.
    */
   public static JavaClass parse(byte[] pBytes) throws IOException
   {
      return new ClassParser(new ByteArrayInputStream(pBytes), "Sample.class").parse();
   }

   /**
    * Loads the class file in a new class loader (the JVM verifies it) and calls a method on a new instance made
    * with pCount (as new Sample(pCount)).
    */
   public static Object call(byte[] pBytes, int pCount, String pMethod, Object... pArgs) throws Exception
   {
      final Class<?> type = new ClassLoader(SampleClass.class.getClassLoader())
      {
         Class<?> define()
         {
            return defineClass(null, pBytes, 0, pBytes.length);
         }
      }.define();
      final Object sample = type.getConstructor(int.class).newInstance(pCount);
      for (Method method : type.getMethods())
      {
         if (method.getName().equals(pMethod))
         {
            return method.invoke(sample, pArgs);
         }
      }
      throw new NoSuchMethodException(pMethod);
   }
}
