/*
 * Keeps a private copy of a BCEL constant pool and presents it as one ConstantInfo row per slot.
 * The rows are held twice, by slot number in mBySlot and in display order in mRows; both hold the
 * same objects, so sorting never changes which row belongs to which slot. setConstantPool must run
 * first to create the rows. assign rebuilds the rows from another instance with copied constants,
 * then replays that instance's row order and recorded uses. collectUsageInfo walks a JavaClass
 * (header, attributes, fields, methods, bytecode and the constants themselves) and attaches to
 * each referenced slot's row a text naming where the reference sits. isEquivalent compares the two
 * pools slot by slot through each constant's class file bytes.
 */
package net.brirodor.java.bytecode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.bcel.classfile.AnnotationDefault;
import org.apache.bcel.classfile.AnnotationElementValue;
import org.apache.bcel.classfile.AnnotationEntry;
import org.apache.bcel.classfile.Annotations;
import org.apache.bcel.classfile.ArrayElementValue;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.BootstrapMethod;
import org.apache.bcel.classfile.BootstrapMethods;
import org.apache.bcel.classfile.ClassElementValue;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.CodeException;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantDynamic;
import org.apache.bcel.classfile.ConstantInvokeDynamic;
import org.apache.bcel.classfile.ConstantMethodHandle;
import org.apache.bcel.classfile.ConstantMethodType;
import org.apache.bcel.classfile.ConstantModule;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPackage;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.ElementValue;
import org.apache.bcel.classfile.ElementValuePair;
import org.apache.bcel.classfile.EnclosingMethod;
import org.apache.bcel.classfile.EnumElementValue;
import org.apache.bcel.classfile.ExceptionTable;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.InnerClass;
import org.apache.bcel.classfile.InnerClasses;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.LocalVariableTypeTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.MethodParameter;
import org.apache.bcel.classfile.MethodParameters;
import org.apache.bcel.classfile.NestHost;
import org.apache.bcel.classfile.NestMembers;
import org.apache.bcel.classfile.ParameterAnnotationEntry;
import org.apache.bcel.classfile.ParameterAnnotations;
import org.apache.bcel.classfile.Record;
import org.apache.bcel.classfile.RecordComponentInfo;
import org.apache.bcel.classfile.Signature;
import org.apache.bcel.classfile.SimpleElementValue;
import org.apache.bcel.classfile.SourceFile;
import org.apache.bcel.classfile.StackMap;
import org.apache.bcel.classfile.StackMapEntry;
import org.apache.bcel.classfile.StackMapType;
import org.apache.bcel.Const;
import org.apache.bcel.generic.CPInstruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;

/**
 * The rows of a constant pool table: one ConstantInfo per slot (slot 0 and second slots included), in a
 * sortable order, with the users of each slot. It works on its own copy of the slot array.
 */
public class ConstantPoolInfo
{
   /**
    * Working copy of the pool, or null when there is none; slot, setSlot and text read through it,
    * so they need a pool to be set.
    */
   private ConstantPool mPool;

   /**
    * Indexed by slot number, its length equals the pool length; it includes slot 0 and the empty
    * second slots after long and double constants, so any class file index can be looked up
    * directly.
    */
   private ConstantInfo[] mBySlot = new ConstantInfo[0];

   /**
    * Display order used by get and sort; it holds exactly the objects of mBySlot, possibly
    * reordered.
    */
   private final List<ConstantInfo> mRows = new ArrayList<>();

   /**
    * Creates the info without a pool (no rows).
    */
   public ConstantPoolInfo()
   {
      super();
   }

   /**
    * Returns a new pool with the (edited) constants by slot, whatever the sort order; null without pool.
    */
   public ConstantPool getConstantPool()
   {
      // Cloning the array gives the caller its own slot array, so later setSlot calls here do not
      // change the returned pool; the Constant objects in it are the same ones the working pool
      // holds.
      return mPool == null ? null : new ConstantPool(mPool.getConstantPool().clone());
   }

   /**
    * Shows the constants of pPool (null: none), in slot order, without users.
    */
   public void setConstantPool(ConstantPool pPool)
   {
      // The array is cloned so setSlot replaces entries in this copy only, never in pPool's array.
      mPool = pPool == null ? null : new ConstantPool(pPool.getConstantPool().clone());
      mRows.clear();
      // A null pool gives zero rows, so getSize returns 0 and the loop below does nothing.
      mBySlot = new ConstantInfo[mPool == null ? 0 : mPool.getLength()];
      for (int i = 0; i < mBySlot.length; i++)
      {
         // A row is made for every index, including slot 0 and empty slots, so row order and slot
         // numbers line up until sort is called.
         mBySlot[i] = new ConstantInfo(this, i);
         mRows.add(mBySlot[i]);
      }
   }

   /**
    * Returns the number of rows (slots, including slot 0).
    */
   public int getSize()
   {
      return mRows.size();
   }

   /**
    * Returns the row at pRow of the current order.
    */
   public ConstantInfo get(int pRow)
   {
      return mRows.get(pRow);
   }

   /**
    * Sorts the rows.
    */
   public void sort(Comparator<? super ConstantInfo> pComparator)
   {
      mRows.sort(pComparator);
   }

   /**
    * Makes this a deep copy of pOther: its constants, order and users.
    */
   public void assign(ConstantPoolInfo pOther)
   {
      if (pOther.mPool == null)
      {
         setConstantPool(null);
         return;
      }
      // Each non-null constant is copied, so this instance and pOther do not share Constant
      // objects.
      final Constant[] slots = pOther.mPool.getConstantPool().clone();
      for (int i = 0; i < slots.length; i++)
      {
         slots[i] = slots[i] == null ? null : slots[i].copy();
      }
      // This builds fresh rows in slot order; the order is then discarded and rebuilt to match
      // pOther's current order.
      setConstantPool(new ConstantPool(slots));
      mRows.clear();
      for (ConstantInfo row : pOther.mRows)
      {
         // Each of pOther's rows is mapped to this instance's row for the same slot; both pools
         // have the same length, so every index is in range.
         final ConstantInfo mine = mBySlot[row.getIndex()];
         // A row without recorded uses gives null here; the matching row then keeps none.
         if (row.getRecordedUses() != null)
         {
            row.getRecordedUses().forEach(mine::addUse);
         }
         mRows.add(mine);
      }
   }

   /**
    * Returns if pOther holds the same constants slot by slot, whatever the order of the rows.
    */
   public boolean isEquivalent(ConstantPoolInfo pOther)
   {
      // Two instances without a pool both have zero slots and pass this check; the loop then does
      // nothing and they count as equivalent.
      if (mBySlot.length != pOther.mBySlot.length || (mPool == null) != (pOther.mPool == null))
      {
         return false;
      }
      for (int i = 0; i < mBySlot.length; i++)
      {
         // Arrays.equals treats two nulls as equal, so matching empty slots agree, while an empty
         // slot against a filled one differs. Because the class file form is compared, two
         // distinct Utf8 objects holding the same text are equal.
         if (!Arrays.equals(bytesOf(slot(i)), bytesOf(pOther.slot(i))))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns the class file form of a constant (null for an empty slot).
    */
   private static byte[] bytesOf(Constant pConstant)
   {
      if (pConstant == null)
      {
         return null;
      }
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      try
      {
         pConstant.dump(new DataOutputStream(out));
      }
      catch (IOException e)
      {
         // Writing to an in-memory stream does not raise IOException, so the checked exception is
         // only rethrown unchecked.
         throw new IllegalStateException(e);
      }
      return out.toByteArray();
   }

   /**
    * Returns the constant of a slot, null if empty.
    */
   Constant slot(int pIndex)
   {
      // pIndex must lie between 0 and the pool length minus one.
      return mPool.getConstantPool()[pIndex];
   }

   /**
    * Replaces the constant of a slot.
    */
   void setSlot(int pIndex, Constant pConstant)
   {
      // This changes only the working copy; getConstantPool hands out a fresh array that includes
      // the change.
      mPool.setConstant(pIndex, pConstant);
   }

   /**
    * Returns the working pool (for texts).
    */
   ConstantPool pool()
   {
      return mPool;
   }

   /**
    * Records every user of each slot in pClass: class header, fields, methods, attributes, code and the
    * constants that refer to other constants.
    */
   public void collectUsageInfo(JavaClass pClass)
   {
      // Old uses are cleared first, so calling this again for the same or another class does not
      // accumulate entries.
      for (ConstantInfo row : mBySlot)
      {
         row.clearUses();
      }
      // For java/lang/Object the super class index is 0, which use ignores, so no row gets a super
      // class user.
      use(pClass.getClassNameIndex(), "class: this class");
      use(pClass.getSuperclassNameIndex(), "class: super class");
      for (int index : pClass.getInterfaceIndices())
      {
         use(index, "class: interface");
      }
      attributes(pClass.getAttributes(), "class");
      members(pClass.getFields(), "field ");
      members(pClass.getMethods(), "method ");
      // The loop starts at 1 because slot 0 never holds a constant; empty second slots pass null
      // to constant, which matches no branch.
      for (int i = 1; i < mBySlot.length; i++)
      {
         constant(i, slot(i));
      }
   }

   private void members(FieldOrMethod[] pMembers, String pKind)
   {
      for (FieldOrMethod member : pMembers)
      {
         // Methods are labelled with name and descriptor so overloads stay apart, e.g. "method
         // run()V"; fields carry only their name. A name slot that is not Utf8 shows as "#n".
         final String owner = pKind + text(member.getNameIndex()) + (member instanceof Method ? text(member.getSignatureIndex()) : "");
         use(member.getNameIndex(), owner + ": name");
         use(member.getSignatureIndex(), owner + ": descriptor");
         attributes(member.getAttributes(), owner);
      }
   }

   private void attributes(Attribute[] pAttributes, String pOwner)
   {
      for (Attribute attribute : pAttributes)
      {
         // Every attribute's own name slot is recorded, even for attribute kinds that none of the
         // branches below handle.
         final String owner = pOwner + ": " + attribute.getName();
         use(attribute.getNameIndex(), owner + " (attribute name)");
         if (attribute instanceof SourceFile)
         {
            use(((SourceFile) attribute).getSourceFileIndex(), owner);
         }
         else if (attribute instanceof Signature)
         {
            use(((Signature) attribute).getSignatureIndex(), owner);
         }
         else if (attribute instanceof ConstantValue)
         {
            use(((ConstantValue) attribute).getConstantValueIndex(), owner);
         }
         else if (attribute instanceof ExceptionTable)
         {
            for (int index : ((ExceptionTable) attribute).getExceptionIndexTable())
            {
               use(index, owner);
            }
         }
         else if (attribute instanceof InnerClasses)
         {
            for (InnerClass inner : ((InnerClasses) attribute).getInnerClasses())
            {
               use(inner.getInnerClassIndex(), owner + " inner class");
               use(inner.getOuterClassIndex(), owner + " outer class");
               use(inner.getInnerNameIndex(), owner + " inner name");
            }
         }
         else if (attribute instanceof EnclosingMethod)
         {
            use(((EnclosingMethod) attribute).getEnclosingClassIndex(), owner + " class");
            use(((EnclosingMethod) attribute).getEnclosingMethodIndex(), owner + " method");
         }
         else if (attribute instanceof BootstrapMethods)
         {
            final BootstrapMethod[] methods = ((BootstrapMethods) attribute).getBootstrapMethods();
            for (int i = 0; i < methods.length; i++)
            {
               use(methods[i].getBootstrapMethodRef(), owner + " #" + i + " method");
               for (int index : methods[i].getBootstrapArguments())
               {
                  use(index, owner + " #" + i + " argument");
               }
            }
         }
         else if (attribute instanceof LocalVariableTable)
         {
            variables(((LocalVariableTable) attribute).getLocalVariableTable(), owner);
         }
         else if (attribute instanceof LocalVariableTypeTable)
         {
            variables(((LocalVariableTypeTable) attribute).getLocalVariableTypeTable(), owner);
         }
         else if (attribute instanceof NestHost)
         {
            use(((NestHost) attribute).getHostClassIndex(), owner);
         }
         else if (attribute instanceof NestMembers)
         {
            for (int index : ((NestMembers) attribute).getClasses())
            {
               use(index, owner);
            }
         }
         else if (attribute instanceof MethodParameters)
         {
            for (MethodParameter parameter : ((MethodParameters) attribute).getParameters())
            {
               use(parameter.getNameIndex(), owner);
            }
         }
         else if (attribute instanceof Annotations)
         {
            annotations(((Annotations) attribute).getAnnotationEntries(), owner);
         }
         else if (attribute instanceof ParameterAnnotations)
         {
            for (ParameterAnnotationEntry entry : ((ParameterAnnotations) attribute).getParameterAnnotationEntries())
            {
               annotations(entry.getAnnotationEntries(), owner);
            }
         }
         else if (attribute instanceof AnnotationDefault)
         {
            elementValue(((AnnotationDefault) attribute).getDefaultValue(), owner);
         }
         else if (attribute instanceof Record)
         {
            for (RecordComponentInfo component : ((Record) attribute).getComponents())
            {
               final String name = owner + " " + text(component.getIndex());
               use(component.getIndex(), name + " name");
               use(component.getDescriptorIndex(), name + " descriptor");
               attributes(component.getAttributes(), name);
            }
         }
         else if (attribute instanceof StackMap)
         {
            for (StackMapEntry entry : ((StackMap) attribute).getStackMap())
            {
               stackMapTypes(entry.getTypesOfLocals(), owner);
               stackMapTypes(entry.getTypesOfStackItems(), owner);
            }
         }
         else if (attribute instanceof Code)
         {
            // The member's label is passed rather than owner, so code uses read like "method
            // run()V: Code pc 4 ldc" instead of repeating the attribute name.
            code((Code) attribute, pOwner);
         }
      }
   }

   private void code(Code pCode, String pOwner)
   {
      for (CodeException handler : pCode.getExceptionTable())
      {
         // A catch type of 0 marks a handler for any exception (as used for finally); use skips
         // it.
         use(handler.getCatchType(), pOwner + ": Code catch type");
      }
      try
      {
         // The raw code bytes are parsed into instructions. Each CPInstruction (such as ldc,
         // getfield, invokevirtual, new or checkcast) carries a pool index, recorded with its byte
         // offset and mnemonic.
         for (InstructionHandle handle : new InstructionList(pCode.getCode()).getInstructionHandles())
         {
            if (handle.getInstruction() instanceof CPInstruction)
            {
               use(((CPInstruction) handle.getInstruction()).getIndex(),
                  pOwner + ": Code pc " + handle.getPosition() + " " + handle.getInstruction().getName());
            }
         }
      }
      catch (RuntimeException e)
      {
         // code that does not parse has no instructions to count
      }
      // Attributes nested in Code, such as LocalVariableTable or StackMap, are handled by the same
      // dispatch, with ": Code" added to the label.
      attributes(pCode.getAttributes(), pOwner + ": Code");
   }

   private void variables(LocalVariable[] pVariables, String pOwner)
   {
      for (LocalVariable variable : pVariables)
      {
         // The variable's name text makes each label specific, e.g. "... LocalVariableTable i
         // name".
         final String owner = pOwner + " " + text(variable.getNameIndex());
         use(variable.getNameIndex(), owner + " name");
         use(variable.getSignatureIndex(), owner + " signature");
      }
   }

   private void stackMapTypes(StackMapType[] pTypes, String pOwner)
   {
      for (StackMapType type : pTypes)
      {
         // Only Object entries hold a constant pool index (a class); other verification types hold
         // none or a code offset, which must not be taken as a slot.
         if (type.getType() == Const.ITEM_Object)
         {
            use(type.getIndex(), pOwner);
         }
      }
   }

   private void annotations(AnnotationEntry[] pEntries, String pOwner)
   {
      for (AnnotationEntry entry : pEntries)
      {
         // Nested annotations come back here through elementValue, so their type and element names
         // are recorded with the same owner label.
         use(entry.getTypeIndex(), pOwner + " type");
         for (ElementValuePair pair : entry.getElementValuePairs())
         {
            use(pair.getNameIndex(), pOwner + " element name");
            elementValue(pair.getValue(), pOwner);
         }
      }
   }

   private void elementValue(ElementValue pValue, String pOwner)
   {
      if (pValue instanceof SimpleElementValue)
      {
         // The index of a simple value points at its constant (an Integer, Long, Float, Double or
         // Utf8 slot).
         use(((SimpleElementValue) pValue).getIndex(), pOwner + " value");
      }
      else if (pValue instanceof ClassElementValue)
      {
         use(((ClassElementValue) pValue).getIndex(), pOwner + " class value");
      }
      else if (pValue instanceof EnumElementValue)
      {
         use(((EnumElementValue) pValue).getTypeIndex(), pOwner + " enum type");
         use(((EnumElementValue) pValue).getValueIndex(), pOwner + " enum value");
      }
      else if (pValue instanceof AnnotationElementValue)
      {
         // A single nested annotation is wrapped in an array so annotations handles it like
         // top-level entries.
         annotations(new AnnotationEntry[] { ((AnnotationElementValue) pValue).getAnnotationEntry() }, pOwner);
      }
      else if (pValue instanceof ArrayElementValue)
      {
         // Array values recurse element by element, so arrays of enums, classes or annotations are
         // recorded too.
         for (ElementValue value : ((ArrayElementValue) pValue).getElementValuesArray())
         {
            elementValue(value, pOwner);
         }
      }
   }

   private void constant(int pIndex, Constant pConstant)
   {
      // The label names the referring slot and its row's type, so a row shows which constants
      // point at it.
      final String owner = "constant #" + pIndex + " " + mBySlot[pIndex].getType();
      if (pConstant instanceof ConstantClass)
      {
         use(((ConstantClass) pConstant).getNameIndex(), owner + ": name");
      }
      else if (pConstant instanceof ConstantString)
      {
         use(((ConstantString) pConstant).getStringIndex(), owner + ": string");
      }
      else if (pConstant instanceof ConstantMethodType)
      {
         use(((ConstantMethodType) pConstant).getDescriptorIndex(), owner + ": descriptor");
      }
      else if (pConstant instanceof ConstantModule)
      {
         use(((ConstantModule) pConstant).getNameIndex(), owner + ": name");
      }
      else if (pConstant instanceof ConstantPackage)
      {
         use(((ConstantPackage) pConstant).getNameIndex(), owner + ": name");
      }
      else if (pConstant instanceof ConstantNameAndType)
      {
         use(((ConstantNameAndType) pConstant).getNameIndex(), owner + ": name");
         use(((ConstantNameAndType) pConstant).getSignatureIndex(), owner + ": descriptor");
      }
      else if (pConstant instanceof ConstantMethodHandle)
      {
         // The reference index points at the field or method reference constant the handle uses.
         use(((ConstantMethodHandle) pConstant).getReferenceIndex(), owner + ": reference");
      }
      else if (pConstant instanceof ConstantCP)
      {
         // the class index of a dynamic constant is a bootstrap method number, no slot
         if (!(pConstant instanceof ConstantInvokeDynamic || pConstant instanceof ConstantDynamic))
         {
            use(((ConstantCP) pConstant).getClassIndex(), owner + ": class");
         }
         // The name-and-type index is recorded for every ConstantCP, dynamic constants included.
         use(((ConstantCP) pConstant).getNameAndTypeIndex(), owner + ": name and type");
      }
   }

   /**
    * Records pUse as a user of slot pIndex; 0 and indexes outside the pool are no slot.
    */
   private void use(int pIndex, String pUse)
   {
      // For example, an anonymous class's InnerClasses entry has inner name index 0 and is
      // skipped; an index past the end from a malformed class is ignored instead of throwing.
      if (pIndex > 0 && pIndex < mBySlot.length)
      {
         mBySlot[pIndex].addUse(pUse);
      }
   }

   /**
    * Returns the text of a Utf8 slot for naming a user, or "#index".
    */
   private String text(int pIndex)
   {
      // The range check comes before slot() so a bad index cannot throw; a slot holding another
      // kind of constant, such as a Class, also yields "#n".
      if (pIndex > 0 && pIndex < mBySlot.length && slot(pIndex) != null && slot(pIndex).getTag() == Const.CONSTANT_Utf8)
      {
         return mBySlot[pIndex].getValueString();
      }
      return "#" + pIndex;
   }
}
