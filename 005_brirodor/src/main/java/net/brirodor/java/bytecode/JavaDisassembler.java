/*
 * Builds the Jasmin text of a parsed class, line by line, in one StringBuilder. It writes, in this
 * order: the optional comment header, the version, the source file, the class declaration, super
 * and interfaces, the class attributes, then each field and each method. A method body takes two
 * passes over its instructions. The first pass collects branch targets. Exception ranges, local
 * variable ranges and line numbers are then gathered before the instructions are written in offset
 * order, each label placed ahead of its instruction. Besides the options, the instance keeps
 * mBootstrapMethods, which getJasmin resets and fills from the class attributes so invokedynamic
 * instructions in the methods can find their bootstrap entries.
 */
package net.brirodor.java.bytecode;

import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.AccessFlags;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.BootstrapMethod;
import org.apache.bcel.classfile.BootstrapMethods;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.CodeException;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantDouble;
import org.apache.bcel.classfile.ConstantFloat;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantInterfaceMethodref;
import org.apache.bcel.classfile.ConstantInvokeDynamic;
import org.apache.bcel.classfile.ConstantLong;
import org.apache.bcel.classfile.ConstantMethodHandle;
import org.apache.bcel.classfile.ConstantMethodType;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Deprecated;
import org.apache.bcel.classfile.ExceptionTable;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LineNumber;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Signature;
import org.apache.bcel.classfile.SourceFile;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CPInstruction;
import org.apache.bcel.generic.ConstantPushInstruction;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.INVOKEINTERFACE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LocalVariableInstruction;
import org.apache.bcel.generic.MULTIANEWARRAY;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.TABLESWITCH;

import net.brirodor.util.EOL;

/**
 * Writes a class as Jasmin text (the dialect of ca.mcgill.sable:jasmin, plus a leading ".bytecode major.minor"
 * line), with branch targets and ranges as labels or as plain offsets, and the offset of each instruction as a
 * comment. Text written with labels reassembles with JavaAssembler.
 * <p>
 * An invokedynamic names its bootstrap method and arguments in the Jasmin form
 * {@code owner/name(descriptor)((type)value,...)}; method type and method handle arguments, which Jasmin lacks, are
 * written as {@code (Ljava/lang/invoke/MethodType;)descriptor} and
 * {@code (Ljava/lang/invoke/MethodHandle;)kind:owner:name:descriptor[:interface]}. JavaAssembler reads the arguments
 * itself (Jasmin would turn each '.' of a string argument into '/').
 * <p>
 * Not written (Jasmin has no syntax for them): the flags synthetic, bridge and varargs, and attributes other than
 * SourceFile, Signature, Deprecated, ConstantValue, Exceptions, Code, LineNumberTable, LocalVariableTable and
 * BootstrapMethods (with invokedynamic); the bootstrap method is taken as invokestatic of a class method.
 */
public class JavaDisassembler
{
   private final String mEol;

   private final String mIndent;

   /**
    * Defaults to true, so getJasmin starts with a three-line comment block unless this is turned
    * off.
    */
   private boolean mPrintHeader = true;

   /**
    * Defaults to true; with false, every branch and range is written as a plain byte offset and no
    * label lines are written.
    */
   private boolean mUseLabels = true;

   /**
    * Defaults to false; when set, instruction() pads each line and adds its offset as a comment.
    */
   private boolean mPrintOffsets;

   /** The bootstrap methods of the class being written (null without). */
   private BootstrapMethod[] mBootstrapMethods;

   /**
    * Creates a disassembler that ends lines with pEol and indents by pIndent.
    */
   public JavaDisassembler(EOL pEol, String pIndent)
   {
      mEol = pEol.getDelimiter();
      mIndent = pIndent;
   }

   /**
    * Sets if a comment header names the class at the top.
    */
   public void setPrintHeader(boolean pPrintHeader)
   {
      mPrintHeader = pPrintHeader;
   }

   /**
    * Returns if branch targets and ranges are written as labels (else as offsets).
    */
   public boolean isUseLabels()
   {
      return mUseLabels;
   }

   /**
    * Sets if branch targets and ranges are written as labels (else as offsets).
    */
   public void setUseLabels(boolean pUseLabels)
   {
      mUseLabels = pUseLabels;
   }

   /**
    * Returns if the offset of each instruction is written (as a comment).
    */
   public boolean isPrintOffsets()
   {
      return mPrintOffsets;
   }

   /**
    * Sets if the offset of each instruction is written (as a comment).
    */
   public void setPrintOffsets(boolean pPrintOffsets)
   {
      mPrintOffsets = pPrintOffsets;
   }

   /**
    * Returns the Jasmin text of the class.
    */
   public String getJasmin(JavaClass pClass)
   {
      final StringBuilder out = new StringBuilder();
      if (mPrintHeader)
      {
         line(out, "; Jasmin code of " + pClass.getClassName());
         line(out, "; made by " + JavaDisassembler.class.getName());
         line(out, "");
      }
      // Comes before every other directive; a class of major 52 and minor 0 gives ".bytecode
      // 52.0".
      line(out, ".bytecode " + pClass.getMajor() + "." + pClass.getMinor());
      // Reset first, so a class without a BootstrapMethods attribute does not keep the table of a
      // class written earlier by this instance.
      mBootstrapMethods = null;
      // This first pass over the class attributes writes .source and captures the bootstrap table
      // before any method is written; Signature and Deprecated are written later by
      // commonAttributes.
      for (Attribute attribute : pClass.getAttributes())
      {
         if (attribute instanceof SourceFile)
         {
            // A file name made only of letters, digits, '_', '$', '.', '/' and '-' is written
            // bare; any other is quoted.
            line(out, ".source " + quoteIfNeeded(((SourceFile) attribute).getSourceFileName()));
         }
         else if (attribute instanceof BootstrapMethods)
         {
            mBootstrapMethods = ((BootstrapMethods) attribute).getBootstrapMethods();
         }
      }
      final boolean isInterface = pClass.isInterface();
      // The interface bit is masked out because the directive already says it; an interface with
      // public, interface and abstract set gives ".interface public abstract a/b/I".
      line(out, (isInterface ? ".interface" : ".class") + flags(pClass, CLASS_FLAGS & ~Const.ACC_INTERFACE)
         + " " + internal(pClass.getClassName()));
      // A superclass index of 0 means the class has none, as for java.lang.Object, and is written
      // as .no_super.
      line(out, pClass.getSuperclassNameIndex() == 0 ? ".no_super" : ".super " + internal(pClass.getSuperclassName()));
      for (String name : pClass.getInterfaceNames())
      {
         line(out, ".implements " + internal(name));
      }
      // Class-level Signature and Deprecated come after the .implements lines, without indent.
      commonAttributes(out, pClass.getAttributes(), "");
      for (Field field : pClass.getFields())
      {
         line(out, "");
         field(out, field);
      }
      for (Method method : pClass.getMethods())
      {
         line(out, "");
         method(out, method, pClass.getConstantPool());
      }
      return out.toString();
   }

   /**
    * The bits written for each kind of element; flags() drops any bit outside the mask.
    */
   private static final int CLASS_FLAGS = Const.ACC_PUBLIC | Const.ACC_FINAL | Const.ACC_INTERFACE | Const.ACC_ABSTRACT
      | Const.ACC_ANNOTATION | Const.ACC_ENUM;

   private static final int FIELD_FLAGS = Const.ACC_PUBLIC | Const.ACC_PRIVATE | Const.ACC_PROTECTED | Const.ACC_STATIC
      | Const.ACC_FINAL | Const.ACC_VOLATILE | Const.ACC_TRANSIENT | Const.ACC_ENUM;

   private static final int METHOD_FLAGS = Const.ACC_PUBLIC | Const.ACC_PRIVATE | Const.ACC_PROTECTED
      | Const.ACC_STATIC | Const.ACC_FINAL | Const.ACC_SYNCHRONIZED | Const.ACC_NATIVE | Const.ACC_ABSTRACT
      | Const.ACC_STRICT;

   /** The Jasmin words of the flags, by bit. */
   private static final String[][] FLAG_WORDS = { { "1", "public" }, { "2", "private" }, { "4", "protected" },
      { "8", "static" }, { "16", "final" }, { "32", "synchronized" }, { "64", "volatile" }, { "128", "transient" },
      { "256", "native" }, { "512", "interface" }, { "1024", "abstract" }, { "2048", "strictfp" },
      { "8192", "annotation" }, { "16384", "enum" } };

   /**
    * Returns the flags of pItem that are in pMask as Jasmin words, each after a blank.
    */
   private static String flags(AccessFlags pItem, int pMask)
   {
      final StringBuilder text = new StringBuilder();
      for (String[] word : FLAG_WORDS)
      {
         final int bit = Integer.parseInt(word[0]);
         // A bit is written only if it is set on the item and in the mask; field flags 0x0019 with
         // FIELD_FLAGS give " public static final".
         if ((pItem.getAccessFlags() & pMask & bit) != 0)
         {
            text.append(' ').append(word[1]);
         }
      }
      return text.toString();
   }

   /**
    * Writes the Signature and Deprecated attributes of a class, field or method.
    */
   private void commonAttributes(StringBuilder pOut, Attribute[] pAttributes, String pIndent)
   {
      // Directives come out in the order of the attributes; other attribute kinds are skipped.
      for (Attribute attribute : pAttributes)
      {
         if (attribute instanceof Signature)
         {
            line(pOut, pIndent + ".signature_attr " + quote(((Signature) attribute).getSignature()));
         }
         else if (attribute instanceof Deprecated)
         {
            line(pOut, pIndent + ".deprecated");
         }
      }
   }

   private void field(StringBuilder pOut, Field pField)
   {
      // The name is always quoted and the descriptor written bare, as in .field private static
      // final "x" I = 5.
      final StringBuilder text = new StringBuilder(".field" + flags(pField, FIELD_FLAGS) + " " + quote(pField.getName())
         + " " + pField.getSignature());
      final ConstantValue value = pField.getConstantValue();
      if (value != null)
      {
         // The ConstantValue attribute holds a pool index; the pool entry at that index is written
         // as a literal.
         text.append(" = ").append(literal(pField.getConstantPool().getConstant(value.getConstantValueIndex()),
            pField.getConstantPool()));
      }
      line(pOut, text.toString());
      commonAttributes(pOut, pField.getAttributes(), "");
   }

   private void method(StringBuilder pOut, Method pMethod, ConstantPool pPool)
   {
      // The name and descriptor are joined with no blank, as in "main([Ljava/lang/String;)V".
      line(pOut, ".method" + flags(pMethod, METHOD_FLAGS) + " " + pMethod.getName() + pMethod.getSignature());
      commonAttributes(pOut, pMethod.getAttributes(), mIndent);
      final ExceptionTable exceptions = pMethod.getExceptionTable();
      if (exceptions != null)
      {
         for (String name : exceptions.getExceptionNames())
         {
            line(pOut, mIndent + ".throws " + internal(name));
         }
      }
      final Code code = pMethod.getCode();
      // Abstract and native methods have no Code attribute, so only their header lines and .end
      // method appear.
      if (code != null)
      {
         code(pOut, code, pPool);
      }
      line(pOut, ".end method");
   }

   private void code(StringBuilder pOut, Code pCode, ConstantPool pPool)
   {
      // BCEL parses the code bytes into handles whose positions are byte offsets; these offsets
      // become the label names and the offset comments.
      final InstructionList list = new InstructionList(pCode.getCode());
      // targets holds the offsets that need a label, and target() adds more to it. lines maps an
      // offset to the .line directives already written for it.
      final TreeSet<Integer> targets = new TreeSet<>();
      final TreeMap<Integer, StringBuilder> lines = new TreeMap<>();
      // The first pass collects each jump target; for a switch, getTarget is the default and
      // getTargets gives the cases, so all of them get labels.
      for (InstructionHandle handle : list.getInstructionHandles())
      {
         if (handle.getInstruction() instanceof BranchInstruction)
         {
            final BranchInstruction branch = (BranchInstruction) handle.getInstruction();
            targets.add(branch.getTarget().getPosition());
            if (branch instanceof Select)
            {
               for (InstructionHandle target : ((Select) branch).getTargets())
               {
                  targets.add(target.getPosition());
               }
            }
         }
      }
      line(pOut, mIndent + ".limit stack " + pCode.getMaxStack());
      line(pOut, mIndent + ".limit locals " + pCode.getMaxLocals());
      for (Attribute attribute : pCode.getAttributes())
      {
         if (attribute instanceof LocalVariableTable)
         {
            for (LocalVariable variable : ((LocalVariableTable) attribute).getLocalVariableTable())
            {
               // The range ends at start plus length, which can equal the code length; that label
               // is written after the last instruction.
               line(pOut, mIndent + ".var " + variable.getIndex() + " is " + variable.getName() + " " + variable.getSignature()
                  + " from " + target(targets, variable.getStartPC()) + " to "
                  + target(targets, variable.getStartPC() + variable.getLength()));
            }
         }
         else if (attribute instanceof LineNumberTable)
         {
            for (LineNumber number : ((LineNumberTable) attribute).getLineNumberTable())
            {
               // Several line numbers at the same offset go into one builder, in table order, and
               // are written together before that instruction.
               lines.computeIfAbsent(number.getStartPC(), pc -> new StringBuilder())
                  .append(mIndent).append(".line ").append(number.getLineNumber()).append(mEol);
            }
         }
      }
      for (CodeException handler : pCode.getExceptionTable())
      {
         // A catch type of 0 means the handler catches everything and is written as "all"; the end
         // offset is exclusive.
         line(pOut, mIndent + ".catch " + (handler.getCatchType() == 0 ? "all"
            : internal(pPool.getConstantString(handler.getCatchType(), Const.CONSTANT_Class))) + " from "
            + target(targets, handler.getStartPC()) + " to " + target(targets, handler.getEndPC()) + " using "
            + target(targets, handler.getHandlerPC()));
      }
      // The second pass writes each instruction in offset order: its label if one is needed, then
      // its .line directives, then the instruction itself.
      for (InstructionHandle handle : list.getInstructionHandles())
      {
         final int pc = handle.getPosition();
         label(pOut, targets, pc);
         if (lines.containsKey(pc))
         {
            pOut.append(lines.get(pc));
         }
         instruction(pOut, handle.getInstruction(), pc, pPool, targets);
      }
      // A range may end one past the last instruction, at the code length, and this writes the
      // label for that end.
      label(pOut, targets, pCode.getCode().length);
   }

   /**
    * Returns the text of a branch target or range end: its label, or its offset without labels.
    */
   private String target(TreeSet<Integer> pTargets, int pOffset)
   {
      // Each offset is recorded before its label could be needed, because branch targets are
      // collected first and the .var and .catch lines are written before any instruction; the
      // label is printed later by label().
      pTargets.add(pOffset);
      return mUseLabels ? "L" + pOffset : Integer.toString(pOffset);
   }

   /**
    * A label is written without indent, so offset 12 gives "L12:"; nothing is written when labels
    * are off.
    */
   private void label(StringBuilder pOut, TreeSet<Integer> pTargets, int pOffset)
   {
      if (mUseLabels && pTargets.contains(pOffset))
      {
         line(pOut, "L" + pOffset + ":");
      }
   }

   private void instruction(StringBuilder pOut, Instruction pInstruction, int pPc, ConstantPool pPool,
      TreeSet<Integer> pTargets)
   {
      final String name = pInstruction.getName();
      final StringBuilder text = new StringBuilder(mIndent).append(name);
      String[] more = null;
      // For a switch, more holds one line per case plus a final default line; they are written
      // after the instruction line.
      if (pInstruction instanceof Select)
      {
         final Select select = (Select) pInstruction;
         final int[] matches = select.getMatchs();
         final InstructionHandle[] targets = select.getTargets();
         more = new String[targets.length + 1];
         if (pInstruction instanceof TABLESWITCH)
         {
            // A tableswitch writes its low and high keys from the first and last match; matches 3,
            // 4, 5 give "tableswitch 3 5", followed by three target lines. An empty table gives 0
            // and -1.
            text.append(' ').append(matches.length == 0 ? 0 : matches[0]).append(' ')
               .append(matches.length == 0 ? -1 : matches[matches.length - 1]);
         }
         for (int i = 0; i < targets.length; i++)
         {
            // A lookupswitch writes each case as "key : target", while a tableswitch writes only
            // the target, because the keys follow from the low key.
            more[i] = (pInstruction instanceof TABLESWITCH ? "" : matches[i] + " : ")
               + target(pTargets, targets[i].getPosition());
         }
         more[targets.length] = "default : " + target(pTargets, select.getTarget().getPosition());
      }
      else if (pInstruction instanceof BranchInstruction)
      {
         // goto, the if instructions and jsr each take their single target.
         text.append(' ').append(target(pTargets, ((BranchInstruction) pInstruction).getTarget().getPosition()));
      }
      else if (pInstruction instanceof CPInstruction)
      {
         final Constant constant = pPool.getConstant(((CPInstruction) pInstruction).getIndex());
         text.append(' ');
         // A ConstantCP is a field, method or interface method reference, or an invokedynamic
         // entry, each pointing to a name-and-type.
         if (constant instanceof ConstantCP)
         {
            final ConstantNameAndType nat = pPool.getConstant(((ConstantCP) constant).getNameAndTypeIndex(),
               ConstantNameAndType.class);
            final String member = nat.getName(pPool);
            final String descriptor = nat.getSignature(pPool);
            if (pInstruction.getOpcode() == Const.INVOKEDYNAMIC)
            {
               // invokedynamic writes its quoted name, its descriptor and its bootstrap method;
               // the constant's attribute index selects the entry from mBootstrapMethods, which
               // getJasmin filled.
               text.append(quote(member)).append(' ').append(descriptor).append(' ')
                  .append(bootstrap(mBootstrapMethods[((ConstantInvokeDynamic) constant).getBootstrapMethodAttrIndex()], pPool));
            }
            else
            {
               // Fields put a blank between name and descriptor, methods none: "getfield a/B/x I"
               // versus "invokevirtual a/B/f()V".
               text.append(pPool.getConstantString(((ConstantCP) constant).getClassIndex(), Const.CONSTANT_Class))
                  .append('/').append(member).append(pInstruction instanceof FieldInstruction ? " " : "").append(descriptor);
               if (pInstruction instanceof INVOKEINTERFACE)
               {
                  // invokeinterface also takes its count operand, copied from the instruction.
                  text.append(' ').append(((INVOKEINTERFACE) pInstruction).getCount());
               }
            }
         }
         else if (constant instanceof ConstantClass)
         {
            // This covers new, checkcast, instanceof, anewarray and multianewarray; pool class
            // names are already slashed, and internal() leaves them unchanged.
            text.append(internal(((ConstantClass) constant).getBytes(pPool)));
            if (pInstruction instanceof MULTIANEWARRAY)
            {
               text.append(' ').append(((MULTIANEWARRAY) pInstruction).getDimensions());
            }
         }
         else
         {
            // The ldc forms get their value as a literal: quoted strings, or numbers.
            text.append(literal(constant, pPool));
         }
      }
      else if (pInstruction instanceof IINC)
      {
         text.append(' ').append(((IINC) pInstruction).getIndex()).append(' ').append(((IINC) pInstruction).getIncrement());
      }
      else if (pInstruction instanceof RET)
      {
         text.append(' ').append(((RET) pInstruction).getIndex());
      }
      else if (pInstruction instanceof LocalVariableInstruction)
      {
         final LocalVariableInstruction variable = (LocalVariableInstruction) pInstruction;
         // Short forms such as iload_1 carry the index in the opcode. Only the general form, whose
         // opcode equals its canonical tag (for example iload), takes the index as an operand.
         if (variable.getOpcode() == variable.getCanonicalTag())
         {
            text.append(' ').append(variable.getIndex());
         }
      }
      else if (pInstruction instanceof NEWARRAY)
      {
         // newarray names its element type, such as "int".
         text.append(' ').append(Const.getTypeName(((NEWARRAY) pInstruction).getTypecode()));
      }
      else if (pInstruction.getOpcode() == Const.BIPUSH || pInstruction.getOpcode() == Const.SIPUSH)
      {
         // Only bipush and sipush take the value as an operand; iconst_ and similar push
         // instructions carry it in the opcode.
         text.append(' ').append(((ConstantPushInstruction) pInstruction).getValue());
      }
      if (mPrintOffsets)
      {
         // Pads to column 40 so the offset comments line up; a longer line just gets " ; " and the
         // offset.
         while (text.length() < 40)
         {
            text.append(' ');
         }
         text.append(" ; ").append(pPc);
      }
      line(pOut, text.toString());
      if (more != null)
      {
         for (String target : more)
         {
            // Switch cases are indented one step deeper than the instruction.
            line(pOut, mIndent + mIndent + target);
         }
      }
   }

   /**
    * Returns the bootstrap method and its arguments as Jasmin writes them after invokedynamic.
    */
   private static String bootstrap(BootstrapMethod pMethod, ConstantPool pPool)
   {
      // The bootstrap reference is a MethodHandle constant, and its reference index leads to the
      // method reference; the handle's kind is not written.
      final ConstantCP method = pPool.getConstant(pPool.getConstant(pMethod.getBootstrapMethodRef(), ConstantMethodHandle.class)
         .getReferenceIndex(), ConstantCP.class);
      final ConstantNameAndType nat = pPool.getConstant(method.getNameAndTypeIndex(), ConstantNameAndType.class);
      final StringBuilder text = new StringBuilder(method.getClass(pPool).replace('.', '/')).append('/')
         .append(nat.getName(pPool)).append(nat.getSignature(pPool)).append('(');
      // Arguments are separated by commas with no blanks, so each argument must hold no bare comma
      // or blank.
      for (int i = 0; i < pMethod.getNumBootstrapArguments(); i++)
      {
         text.append(i == 0 ? "" : ",").append(argument(pPool.getConstant(pMethod.getBootstrapArguments()[i]), pPool));
      }
      return text.append(')').toString();
   }

   /**
    * Returns a bootstrap argument as "(type)value" in one Jasmin word: a comma as "\comma", blanks,
    * separators, backslashes and characters outside of printable ASCII as Unicode escapes.
    */
   private static String argument(Constant pConstant, ConstantPool pPool)
   {
      if (pConstant instanceof ConstantString)
      {
         final StringBuilder text = new StringBuilder("(Ljava/lang/String;)");
         for (char c : ((ConstantString) pConstant).getBytes(pPool).toCharArray())
         {
            if (c == ',')
            {
               text.append("\\comma");
            }
            else if (c <= 0x20 || c > 0x7e || c == ':' || c == '=' || c == '\\')
            {
               text.append(String.format("\\u%04x", (int) c));
            }
            else
            {
               text.append(c);
            }
         }
         return text.toString();
      }
      if (pConstant instanceof ConstantClass)
      {
         return "(Ljava/lang/Class;)" + ((ConstantClass) pConstant).getBytes(pPool);
      }
      if (pConstant instanceof ConstantMethodType)
      {
         // A method type is written as its raw descriptor after the type tag.
         return "(Ljava/lang/invoke/MethodType;)" + pPool.getConstantUtf8(((ConstantMethodType) pConstant).getDescriptorIndex()).getBytes();
      }
      if (pConstant instanceof ConstantMethodHandle)
      {
         final ConstantMethodHandle handle = (ConstantMethodHandle) pConstant;
         final ConstantCP member = pPool.getConstant(handle.getReferenceIndex(), ConstantCP.class);
         final ConstantNameAndType nat = pPool.getConstant(member.getNameAndTypeIndex(), ConstantNameAndType.class);
         // The reference kind name from BCEL is followed by the owner, name and descriptor, joined
         // by colons; an interface method reference ends with ":interface".
         return "(Ljava/lang/invoke/MethodHandle;)" + Const.getMethodHandleName(handle.getReferenceKind()) + ":"
            + member.getClass(pPool).replace('.', '/') + ":" + nat.getName(pPool) + ":" + nat.getSignature(pPool)
            + (member instanceof ConstantInterfaceMethodref ? ":interface" : "");
      }
      // Integer, long and float get their own type letter; every other constant gets "D", so only
      // doubles are expected to reach this point.
      final String type = pConstant instanceof ConstantInteger ? "I" : pConstant instanceof ConstantLong ? "J"
         : pConstant instanceof ConstantFloat ? "F" : "D";
      return "(" + type + ")" + literal(pConstant, pPool);
   }

   /**
    * Returns a constant value as a Jasmin literal: a quoted string or a number.
    */
   private static String literal(Constant pConstant, ConstantPool pPool)
   {
      if (pConstant instanceof ConstantString)
      {
         return quote(((ConstantString) pConstant).getBytes(pPool));
      }
      if (pConstant instanceof ConstantInteger)
      {
         return Integer.toString(((ConstantInteger) pConstant).getBytes());
      }
      if (pConstant instanceof ConstantLong)
      {
         return Long.toString(((ConstantLong) pConstant).getBytes());
      }
      if (pConstant instanceof ConstantFloat)
      {
         // Float.toString and Double.toString give Java forms such as "1.0E10", "NaN" or
         // "Infinity".
         return Float.toString(((ConstantFloat) pConstant).getBytes());
      }
      if (pConstant instanceof ConstantDouble)
      {
         return Double.toString(((ConstantDouble) pConstant).getBytes());
      }
      // Any other constant kind falls back to BCEL's own text for it.
      return pPool.constantToString(pConstant);
   }

   /**
    * Returns the internal (slashed) form of a dotted class name; array types as descriptors.
    */
   private static String internal(String pName)
   {
      // BCEL writes array types as dotted names with "[]", so "java.lang.String[]" is turned into
      // the descriptor "[Ljava/lang/String;".
      if (pName.endsWith("[]"))
      {
         return org.apache.bcel.classfile.Utility.getSignature(pName);
      }
      return pName.replace('.', '/');
   }

   /**
    * Returns the text as a Jasmin string in double quotes with escapes.
    */
   private static String quote(String pText)
   {
      final StringBuilder text = new StringBuilder("\"");
      for (char c : pText.toCharArray())
      {
         switch (c)
         {
         case '"':
            text.append("\\\"");
            break;
         case '\\':
            text.append("\\\\");
            break;
         case '\n':
            text.append("\\n");
            break;
         case '\r':
            text.append("\\r");
            break;
         case '\t':
            text.append("\\t");
            break;
         default:
            if (c < 0x20 || c > 0x7e)
            {
               text.append(String.format("\\u%04x", (int) c));
            }
            else
            {
               text.append(c);
            }
         }
      }
      return text.append('"').toString();
   }

   private static String quoteIfNeeded(String pText)
   {
      // Text made only of letters, digits and "_$./-" is left bare, for example "Foo.java";
      // anything else is quoted.
      return pText.matches("[A-Za-z0-9_$./-]+") ? pText : quote(pText);
   }

   private void line(StringBuilder pOut, String pText)
   {
      // Every line, including the last, ends with the configured mEol.
      pOut.append(pText).append(mEol);
   }
}
