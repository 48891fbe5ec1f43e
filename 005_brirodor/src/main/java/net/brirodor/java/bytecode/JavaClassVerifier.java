package net.brirodor.java.bytecode;

import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.classfile.JavaClass;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicValue;
import org.objectweb.asm.tree.analysis.SimpleVerifier;
import org.objectweb.asm.util.CheckClassAdapter;

/**
 * Checks a class for structure and data flow; ASM does the work as in CheckClassAdapter.verify, with each error
 * named by its method.
 */
public class JavaClassVerifier
{
   /**
    * Creates a verifier.
    */
   public JavaClassVerifier()
   {
      super();
   }

   /**
    * Returns if the class verifies; else throws with the errors found, one a line.
    */
   public void verify(JavaClass pClass) throws JavaClassVerificationException
   {
      final StringBuilder report = new StringBuilder();
      try
      {
         final ClassNode node = new ClassNode();
         // The empty body makes an anonymous subclass because this constructor, which takes an API
         // level, is protected. With checkDataFlow false it checks structure only, and SKIP_DEBUG
         // drops the debug tables.
         new ClassReader(pClass.getBytes()).accept(new CheckClassAdapter(Opcodes.ASM9, node, false)
         {
         }, ClassReader.SKIP_DEBUG);
         final List<Type> interfaces = new ArrayList<>();
         for (String name : node.interfaces)
         {
            interfaces.add(Type.getObjectType(name));
         }
         for (MethodNode method : node.methods)
         {
            // A fresh SimpleVerifier is made for each method. The class loader lets it load
            // referenced types when it must decide whether one is assignable to another.
            final SimpleVerifier verifier = new SimpleVerifier(Type.getObjectType(node.name),
               node.superName == null ? null : Type.getObjectType(node.superName), interfaces,
               (node.access & Opcodes.ACC_INTERFACE) != 0);
            verifier.setClassLoader(JavaClassVerifier.class.getClassLoader());
            try
            {
               new Analyzer<BasicValue>(verifier).analyze(node.name, method);
            }
            catch (AnalyzerException e)
            {
               // Errors are collected and the loop goes on. Each line is the method name and
               // descriptor, for example run()V, followed by the analyzer message.
               report.append(method.name).append(method.desc).append(": ").append(e.getMessage()).append('\n');
            }
         }
      }
      catch (RuntimeException e)
      {
         // the message alone may be null (ClassReader's IllegalArgumentException), so the type goes with it
         throw new JavaClassVerificationException(e.toString(), e);
      }
      // An empty report after every method was analysed means the class verifies.
      if (report.length() > 0)
      {
         throw new JavaClassVerificationException(report.toString().trim());
      }
   }
}
