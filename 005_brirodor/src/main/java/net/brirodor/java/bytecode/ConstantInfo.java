package net.brirodor.java.bytecode;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantDouble;
import org.apache.bcel.classfile.ConstantFloat;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantLong;
import org.apache.bcel.classfile.ConstantMethodHandle;
import org.apache.bcel.classfile.ConstantMethodType;
import org.apache.bcel.classfile.ConstantModule;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPackage;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantUtf8;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * One slot of a constant pool (a row of ConstantPoolInfo): its constant, its fields and its recorded users.
 * Index getters give -1 and text getters null where a field does not apply to the constant.
 */
public class ConstantInfo
{
   private final ConstantPoolInfo mOwner;

   private final int mIndex;

   /**
    * Null until the first use is recorded, so unused slots carry no list.
    */
   private ShieldableArrayList<String> mUses;

   /**
    * Creates the row of slot pIndex of pOwner.
    */
   ConstantInfo(ConstantPoolInfo pOwner, int pIndex)
   {
      mOwner = pOwner;
      // Only the slot number is kept; the constant is read from the owner each time.
      mIndex = pIndex;
   }

   /**
    * Returns the slot number.
    */
   public int getIndex()
   {
      return mIndex;
   }

   /**
    * Returns the constant of the slot; null for slot 0 and the second slot of a long or double.
    */
   public Constant getConstant()
   {
      // Read through the owner, so a constant replaced in the slot (see parseValueString) is seen
      // at once.
      return mOwner.slot(mIndex);
   }

   /**
    * Returns the tag (Const.CONSTANT_*); 0 for slot 0, -1 for a second slot.
    */
   public int getTypeTag()
   {
      final Constant constant = getConstant();
      // Real tags are positive, so 0 and -1 cannot be mistaken for a constant type.
      return constant != null ? constant.getTag() : (mIndex == 0 ? 0 : -1);
   }

   /**
    * Returns if this is slot 0, which the class file format reserves.
    */
   public boolean isReservedFirstEntry()
   {
      return mIndex == 0;
   }

   /**
    * Returns the type name of the constant, e.g. "CONSTANT_Utf8"; null without constant or for an unknown tag.
    */
   public String getType()
   {
      final int tag = getTypeTag();
      if (tag <= 0)
      {
         return null;
      }
      // Const.getConstantName throws for a tag outside its table; that is mapped to null.
      try
      {
         return Const.getConstantName(tag);
      }
      catch (RuntimeException e)
      {
         return null;
      }
   }

   /**
    * Returns the number of slots the constant takes: 2 for long and double, else 1.
    */
   public int getRequiredSlotCount()
   {
      final int tag = getTypeTag();
      // Slot 0 and second slots (tag 0 or -1) count as one slot.
      return tag == Const.CONSTANT_Long || tag == Const.CONSTANT_Double ? 2 : 1;
   }

   /**
    * Returns the number of recorded users of the slot.
    */
   public int getUsageCount()
   {
      return mUses == null ? 0 : mUses.size();
   }

   /**
    * Returns if any user of the slot is recorded.
    */
   public boolean isInUse()
   {
      return getUsageCount() > 0;
   }

   /**
    * Returns the texts of the recorded users; null when there are none.
    */
   public ReadOnlyList<String> getRecordedUses()
   {
      return mUses;
   }

   /**
    * Forgets all recorded users.
    */
   void clearUses()
   {
      // Reset to null, not emptied, so getRecordedUses answers null as it did before any use.
      mUses = null;
   }

   /**
    * Records a user of the slot.
    */
   void addUse(String pUse)
   {
      if (mUses == null)
      {
         mUses = new ShieldableArrayList<>();
      }
      mUses.add(pUse);
   }

   /**
    * Returns the string index of a String constant.
    */
   public int getStringIndex()
   {
      return getConstant() instanceof ConstantString ? ((ConstantString) getConstant()).getStringIndex() : -1;
   }

   /**
    * Sets the string index of a String constant.
    */
   public void setStringIndex(int pIndex)
   {
      ((ConstantString) getConstant()).setStringIndex(pIndex);
   }

   /**
    * Returns the class index of a reference (the bootstrap method index of a dynamic constant).
    */
   public int getClassIndex()
   {
      // ConstantCP also covers the dynamic constants, where this index is the bootstrap method
      // index.
      return getConstant() instanceof ConstantCP ? ((ConstantCP) getConstant()).getClassIndex() : -1;
   }

   /**
    * Sets the class index of a reference (the bootstrap method index of a dynamic constant).
    */
   public void setClassIndex(int pIndex)
   {
      ((ConstantCP) getConstant()).setClassIndex(pIndex);
   }

   /**
    * Returns the name index of a Class, NameAndType, Module or Package constant.
    */
   public int getNameIndex()
   {
      final Constant c = getConstant();
      if (c instanceof ConstantClass)
      {
         return ((ConstantClass) c).getNameIndex();
      }
      if (c instanceof ConstantNameAndType)
      {
         return ((ConstantNameAndType) c).getNameIndex();
      }
      if (c instanceof ConstantModule)
      {
         return ((ConstantModule) c).getNameIndex();
      }
      return c instanceof ConstantPackage ? ((ConstantPackage) c).getNameIndex() : -1;
   }

   /**
    * Sets the name index of a Class, NameAndType, Module or Package constant.
    */
   public void setNameIndex(int pIndex)
   {
      // Any type not matched above falls to the Package cast: another constant type fails with
      // ClassCastException, and an empty slot with NullPointerException.
      final Constant c = getConstant();
      if (c instanceof ConstantClass)
      {
         ((ConstantClass) c).setNameIndex(pIndex);
      }
      else if (c instanceof ConstantNameAndType)
      {
         ((ConstantNameAndType) c).setNameIndex(pIndex);
      }
      else if (c instanceof ConstantModule)
      {
         ((ConstantModule) c).setNameIndex(pIndex);
      }
      else
      {
         ((ConstantPackage) c).setNameIndex(pIndex);
      }
   }

   /**
    * Returns the name-and-type index of a reference or dynamic constant.
    */
   public int getNameAndTypeIndex()
   {
      return getConstant() instanceof ConstantCP ? ((ConstantCP) getConstant()).getNameAndTypeIndex() : -1;
   }

   /**
    * Sets the name-and-type index of a reference or dynamic constant.
    */
   public void setNameAndTypeIndex(int pIndex)
   {
      ((ConstantCP) getConstant()).setNameAndTypeIndex(pIndex);
   }

   /**
    * Returns the descriptor index of a NameAndType or MethodType constant.
    */
   public int getDescriptorIndex()
   {
      final Constant c = getConstant();
      if (c instanceof ConstantNameAndType)
      {
         // BCEL calls the descriptor of a NameAndType its signature.
         return ((ConstantNameAndType) c).getSignatureIndex();
      }
      return c instanceof ConstantMethodType ? ((ConstantMethodType) c).getDescriptorIndex() : -1;
   }

   /**
    * Sets the descriptor index of a NameAndType or MethodType constant.
    */
   public void setDescriptorIndex(int pIndex)
   {
      // Anything that is not a NameAndType is cast to MethodType, so other types fail with
      // ClassCastException and an empty slot with NullPointerException.
      final Constant c = getConstant();
      if (c instanceof ConstantNameAndType)
      {
         ((ConstantNameAndType) c).setSignatureIndex(pIndex);
      }
      else
      {
         ((ConstantMethodType) c).setDescriptorIndex(pIndex);
      }
   }

   /**
    * Returns the name of the reference kind of a MethodHandle constant, e.g. "invokestatic".
    */
   public String getReferenceKind()
   {
      return getConstant() instanceof ConstantMethodHandle
         ? Const.getMethodHandleName(((ConstantMethodHandle) getConstant()).getReferenceKind()) : null;
   }

   /**
    * Sets the reference kind (1 to 9) of a MethodHandle constant.
    */
   public void setReferenceKind(int pKind)
   {
      ((ConstantMethodHandle) getConstant()).setReferenceKind(pKind);
   }

   /**
    * Returns the reference index of a MethodHandle constant.
    */
   public int getReferenceIndex()
   {
      return getConstant() instanceof ConstantMethodHandle ? ((ConstantMethodHandle) getConstant()).getReferenceIndex() : -1;
   }

   /**
    * Sets the reference index of a MethodHandle constant.
    */
   public void setReferenceIndex(int pIndex)
   {
      ((ConstantMethodHandle) getConstant()).setReferenceIndex(pIndex);
   }

   /**
    * Returns the value of a Utf8, Integer, Float, Long or Double constant as text.
    */
   public String getValueString()
   {
      final Constant c = getConstant();
      if (c instanceof ConstantUtf8)
      {
         // The raw text, without quotes or escapes.
         return ((ConstantUtf8) c).getBytes();
      }
      if (c instanceof ConstantInteger)
      {
         return Integer.toString(((ConstantInteger) c).getBytes());
      }
      if (c instanceof ConstantFloat)
      {
         return Float.toString(((ConstantFloat) c).getBytes());
      }
      if (c instanceof ConstantLong)
      {
         return Long.toString(((ConstantLong) c).getBytes());
      }
      return c instanceof ConstantDouble ? Double.toString(((ConstantDouble) c).getBytes()) : null;
   }

   /**
    * Sets the value of a Utf8, Integer, Float, Long or Double constant from text.
    *
    * @throws NumberFormatException if the text is no number of the constant's type.
    */
   public void parseValueString(String pValue)
   {
      // Integer.parseInt and Long.parseLong reject surrounding blanks, hence the trim;
      // Float.parseFloat and Double.parseDouble skip them themselves. A failed parse throws before
      // the constant is touched. Other constant types are left unchanged, without error.
      final Constant c = getConstant();
      if (c instanceof ConstantUtf8)
      {
         // a new object: ConstantUtf8.getInstance may hand out a shared one
         mOwner.setSlot(mIndex, new ConstantUtf8(pValue));
      }
      else if (c instanceof ConstantInteger)
      {
         ((ConstantInteger) c).setBytes(Integer.parseInt(pValue.trim()));
      }
      else if (c instanceof ConstantFloat)
      {
         ((ConstantFloat) c).setBytes(Float.parseFloat(pValue));
      }
      else if (c instanceof ConstantLong)
      {
         ((ConstantLong) c).setBytes(Long.parseLong(pValue.trim()));
      }
      else if (c instanceof ConstantDouble)
      {
         ((ConstantDouble) c).setBytes(Double.parseDouble(pValue));
      }
   }

   /**
    * Returns the constant as text with its references resolved, or the reason it cannot be resolved.
    */
   public String getText()
   {
      final Constant c = getConstant();
      if (c == null)
      {
         // Slot 0 and second slots have no text.
         return null;
      }
      try
      {
         // References that point to a missing or wrong slot make the resolution throw. The message
         // is returned in angle brackets, so one bad slot does not stop the rest of the pool from
         // being shown.
         return mOwner.pool().constantToString(c);
      }
      catch (RuntimeException e)
      {
         return "<" + e.getMessage() + ">";
      }
   }
}
