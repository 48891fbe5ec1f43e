/*
 * Brings a parsed BCEL class back in line with its own constant pool after the pool or its indexes
 * have been changed in place. The entry method first rereads the class, super class, interface and
 * source file names from the pool. It then walks the class attributes and every field and method,
 * and points each member at that same pool object. It does the same for each attribute, each
 * nested Code attribute, each local variable entry and each stack map entry. The helpers are
 * stateless static methods.
 */
package net.brirodor.java.bytecode;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.LocalVariableTypeTable;
import org.apache.bcel.classfile.SourceFile;
import org.apache.bcel.classfile.StackMap;
import org.apache.bcel.classfile.StackMapEntry;
import org.apache.bcel.classfile.StackMapType;
import org.apache.bcel.classfile.Utility;

/**
 * Helpers for BCEL's class model.
 */
public final class BCELTool
{
   private BCELTool()
   {
   }

   /**
    * Brings what BCEL keeps apart from the pool in line with the class's pool and indexes, in place: the class,
    * super class, interface and source file names, and the pool that fields, methods and attributes refer to.
    */
   public static void updateRedundantStrings(JavaClass pClass)
   {
      final ConstantPool pool = pClass.getConstantPool();
      pClass.setClassName(className(pool, pClass.getClassNameIndex()));
      // A super class index of 0 is how the class file marks a class with no super class; the name
      // then falls back to java.lang.Object.
      pClass.setSuperclassName(pClass.getSuperclassNameIndex() > 0 ? className(pool, pClass.getSuperclassNameIndex())
         : "java.lang.Object");
      final int[] interfaces = pClass.getInterfaceIndices();
      final String[] names = new String[interfaces.length];
      for (int i = 0; i < interfaces.length; i++)
      {
         names[i] = className(pool, interfaces[i]);
      }
      pClass.setInterfaceNames(names);
      // The name stays "<Unknown>" when there is no SourceFile attribute; when there are several,
      // the last one wins.
      String source = "<Unknown>";
      for (Attribute attribute : pClass.getAttributes())
      {
         if (attribute instanceof SourceFile)
         {
            source = ((SourceFile) attribute).getSourceFileName();
         }
      }
      pClass.setSourceFileName(source);
      // Class attributes come first; then each field and method gets its own pool reference and
      // its attributes repointed.
      setPool(pClass.getAttributes(), pool);
      for (FieldOrMethod member : pClass.getFields())
      {
         member.setConstantPool(pool);
         setPool(member.getAttributes(), pool);
      }
      for (FieldOrMethod member : pClass.getMethods())
      {
         member.setConstantPool(pool);
         setPool(member.getAttributes(), pool);
      }
   }

   /**
    * Returns the dotted name of the class constant at pIndex.
    */
   private static String className(ConstantPool pPool, int pIndex)
   {
      // Resolves the Class constant to its internal name and turns it into dotted form, so
      // java/util/List becomes java.util.List; false keeps java.lang prefixes.
      return Utility.compactClassName(pPool.getConstantString(pIndex, Const.CONSTANT_Class), false);
   }

   /**
    * Points the attributes and what they hold at pPool.
    */
   private static void setPool(Attribute[] pAttributes, ConstantPool pPool)
   {
      for (Attribute attribute : pAttributes)
      {
         attribute.setConstantPool(pPool);
         if (attribute instanceof Code)
         {
            // Code carries its own nested attributes, such as line and local variable tables, and
            // these need the pool too.
            setPool(((Code) attribute).getAttributes(), pPool);
         }
         else if (attribute instanceof LocalVariableTable)
         {
            setPool(((LocalVariableTable) attribute).getLocalVariableTable(), pPool);
         }
         else if (attribute instanceof LocalVariableTypeTable)
         {
            setPool(((LocalVariableTypeTable) attribute).getLocalVariableTypeTable(), pPool);
         }
         else if (attribute instanceof StackMap)
         {
            // Stack map entries and each of their local and stack item types hold pool references,
            // so all of them are repointed.
            for (StackMapEntry entry : ((StackMap) attribute).getStackMap())
            {
               entry.setConstantPool(pPool);
               for (StackMapType type : entry.getTypesOfLocals())
               {
                  type.setConstantPool(pPool);
               }
               for (StackMapType type : entry.getTypesOfStackItems())
               {
                  type.setConstantPool(pPool);
               }
            }
         }
      }
   }

   private static void setPool(LocalVariable[] pVariables, ConstantPool pPool)
   {
      for (LocalVariable variable : pVariables)
      {
         variable.setConstantPool(pPool);
      }
   }
}
