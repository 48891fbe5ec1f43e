package net.brirodor.java.bytecode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantMethodType;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Utility;
import org.benf.cfr.reader.api.CfrDriver;
import org.benf.cfr.reader.api.ClassFileSource;
import org.benf.cfr.reader.api.OutputSinkFactory;
import org.benf.cfr.reader.bytecode.analysis.parse.utils.Pair;

import net.brirodor.util.EOL;

/**
 * Java views of a class: its source as decompiled by CFR, and the classes it depends on.
 */
public class JavaDecompiler
{
   /**
    * These are the names Utility.signatureToString gives for primitive types and void; addTypes
    * drops any name found here, so only class names are kept.
    */
   private static final List<String> PRIMITIVES = Arrays.asList("boolean", "byte", "char", "short", "int", "long",
      "float", "double", "void");

   private final String mEol;

   private final String mIndent;

   /**
    * Creates a decompiler that writes lines ending with pEol and indents by pIndent.
    */
   public JavaDecompiler(EOL pEol, String pIndent)
   {
      mEol = pEol.getDelimiter();
      mIndent = pIndent;
   }

   /**
    * Returns the Java source of the class as CFR decompiles it (JDK classes are looked up for better types).
    */
   public String getJavaAbstract(JavaClass pClass)
   {
      final byte[] bytes = pClass.getBytes();
      // CFR addresses classes by slashed path, so "a.b.C" becomes "a/b/C.class"; this string is
      // both the one path analysed and the key getClassFileContent matches to return the given
      // bytes.
      final String path = pClass.getClassName().replace('.', '/') + ".class";
      final StringBuilder text = new StringBuilder();
      // Every sink type is offered as strings, but only the JAVA sink appends to text; any other
      // output CFR produces goes to an empty lambda and is dropped.
      final OutputSinkFactory sinks = new OutputSinkFactory()
      {
         @Override
         public List<SinkClass> getSupportedSinks(SinkType pType, Collection<SinkClass> pAvailable)
         {
            return Collections.singletonList(SinkClass.STRING);
         }

         @Override
         public <T> Sink<T> getSink(SinkType pType, SinkClass pClass)
         {
            return pType == SinkType.JAVA ? value -> text.append(value) : value -> { };
         }
      };
      // No jars are added and no path is renamed, so class content comes only from the in-memory
      // bytes or from the system class loader.
      final ClassFileSource source = new ClassFileSource()
      {
         @Override
         public void informAnalysisRelativePathDetail(String pUsePath, String pClassFilePath)
         {
         }

         @Override
         public Collection<String> addJar(String pJarPath)
         {
            return Collections.emptyList();
         }

         @Override
         public String getPossiblyRenamedPath(String pPath)
         {
            return pPath;
         }

         @Override
         public Pair<byte[], String> getClassFileContent(String pPath) throws IOException
         {
            if (pPath.equals(path))
            {
               return Pair.make(bytes, pPath);
            }
            // Any class other than the one analysed, such as a JDK type CFR looks up for its
            // types, is read from system class loader resources; a missing resource is reported as
            // IOException, and try-with-resources closes the stream in both cases.
            try (InputStream in = ClassLoader.getSystemResourceAsStream(pPath))
            {
               if (in == null)
               {
                  throw new IOException("no class " + pPath);
               }
               return Pair.make(in.readAllBytes(), pPath);
            }
         }
      };
      final Map<String, String> options = new HashMap<>();
      // Keeps CFR's version banner out of the returned source.
      options.put("showversion", "false");
      new CfrDriver.Builder().withClassFileSource(source).withOutputSink(sinks).withOptions(options).build()
         .analyse(Collections.singletonList(path));
      // CFR indents by 4 spaces and ends lines with \n
      final StringBuilder result = new StringBuilder();
      // The -1 limit keeps trailing empty strings, so blank lines survive the split; the final
      // trim removes any at the ends.
      for (String line : text.toString().split("\n", -1))
      {
         int depth = 0;
         // Counts whole groups of four leading spaces; a line with 10 spaces gets depth 2, becomes
         // two mIndent strings, and keeps its 2 remaining spaces.
         while (line.startsWith("    ", depth * 4))
         {
            depth++;
         }
         // The separator goes before every line but the first, so no mEol is added after the last
         // line here.
         if (result.length() > 0)
         {
            result.append(mEol);
         }
         result.append(mIndent.repeat(depth)).append(line.substring(depth * 4));
      }
      // trim drops blank lines and whitespace at both ends, then exactly one mEol ends the text.
      return result.toString().trim() + mEol;
   }

   /**
    * Returns the classes the class refers to (class constants and the types in descriptors), sorted, one a line.
    *
    * @throws org.apache.bcel.classfile.ClassFormatException if a descriptor is broken.
    */
   public String getDependencies(JavaClass pClass)
   {
      final ConstantPool pool = pClass.getConstantPool();
      final TreeSet<String> names = new TreeSet<>();
      // The pool array holds null in unused slots; null fails every instanceof test below and is
      // skipped.
      for (Constant constant : pool.getConstantPool())
      {
         if (constant instanceof ConstantClass)
         {
            final String name = ((ConstantClass) constant).getBytes(pool);
            // A class constant holds an internal name such as "a/b/C" or, for arrays, a descriptor
            // such as "[I"; wrapping a plain name as "La/b/C;" lets addTypes parse both as field
            // descriptors.
            addTypes(names, name.startsWith("[") ? name : "L" + name + ";");
         }
         else if (constant instanceof ConstantNameAndType)
         {
            // A name-and-type signature is the field or method descriptor of a referenced member,
            // so its field, parameter and return types count as dependencies.
            addTypes(names, ((ConstantNameAndType) constant).getSignature(pool));
         }
         else if (constant instanceof ConstantMethodType)
         {
            addTypes(names, pool.getConstantString(((ConstantMethodType) constant).getDescriptorIndex(), Const.CONSTANT_Utf8));
         }
      }
      for (FieldOrMethod member : pClass.getFields())
      {
         addTypes(names, member.getSignature());
      }
      for (FieldOrMethod member : pClass.getMethods())
      {
         addTypes(names, member.getSignature());
      }
      // The class's own this_class constant adds its name; both sides are dotted, so this removes
      // it.
      names.remove(pClass.getClassName());
      final StringBuilder text = new StringBuilder();
      for (String name : names)
      {
         // Each name is followed by mEol; a class with no dependencies gives an empty string.
         text.append(name).append(mEol);
      }
      return text.toString();
   }

   /**
    * Adds the class types (arrays as their element type) of a field or method descriptor.
    */
   private static void addTypes(Collection<String> pNames, String pDescriptor)
   {
      final String[] types;
      // Method descriptors start with "("; for "(I[Ljava/lang/String;)V" the arguments are "int"
      // and "java.lang.String[]", and the return type "void" fills the extra last slot.
      if (pDescriptor.startsWith("("))
      {
         final String[] args = Utility.methodSignatureArgumentTypes(pDescriptor, false);
         types = Arrays.copyOf(args, args.length + 1);
         types[args.length] = Utility.methodSignatureReturnType(pDescriptor, false);
      }
      else
      {
         types = new String[] { Utility.signatureToString(pDescriptor, false) };
      }
      for (String type : types)
      {
         // Removes every pair of brackets, so "java.lang.String[][]" is counted as
         // "java.lang.String" and "int[]" becomes "int" and is dropped.
         final String name = type.replace("[]", "");
         if (!PRIMITIVES.contains(name))
         {
            pNames.add(name);
         }
      }
   }
}
