package net.brirodor.java.bytecode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.bcel.Const;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Assembles Jasmin text (as JavaDisassembler writes it) into a class file; the Jasmin assembler of
 * ca.mcgill.sable does the work. A ".bytecode major.minor" line sets the class file version; for version 50 and
 * later, ASM computes the stack map frames. The bootstrap arguments of invokedynamic are read here and set by ASM:
 * Jasmin has no method type and method handle arguments and turns each '.' of a string argument into '/'.
 */
public class JavaAssembler
{
   /**
    * Example: ".bytecode 52.0 ; comment" gives major 52, minor 0. A missing minor part means minor
    * 0.
    */
   private static final Pattern VERSION = Pattern.compile("^\\s*\\.bytecode\\s+(\\d+)(?:\\.(\\d+))?\\s*(;.*)?$");

   /**
    * Group 1 is the line up to and including the '(' after "CallSite;", and group 2 is the
    * argument list before the final ')'. The name may be a quoted string with escaped quotes.
    */
   private static final Pattern DYNAMIC = Pattern.compile(
      "^(\\s*invokedynamic\\s+(?:\"(?:[^\"\\\\]|\\\\.)*\"|\\S+)\\s+\\S+\\s+\\S+?CallSite;\\()(\\S*)\\)\\s*$");

   /**
    * The lazy group ends the type at the first ')', so a value may itself hold parentheses.
    * Example: "(Ljava/lang/invoke/MethodType;)(I)V" gives the value "(I)V".
    */
   private static final Pattern ARGUMENT = Pattern.compile("\\((.*?)\\)(.*)");

   private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|comma|blank|tab|newline)");

   private static final Pattern ERROR = Pattern.compile("^.*?:(\\d+): (?:Error|Warning) - (.*)$");

   /** Jasmin is not thread safe and reports on System.out and System.err. */
   private static final Object LOCK = new Object();

   private boolean mRegenerateLineInfo;

   /**
    * Creates an assembler that keeps the .line directives as written.
    */
   public JavaAssembler()
   {
      super();
   }

   /**
    * Sets if line numbers are made from the lines of the text (true) or taken from the .line directives.
    */
   public void setRegenerateLineInfo(boolean pRegenerate)
   {
      mRegenerateLineInfo = pRegenerate;
   }

   /**
    * Returns the class file of the Jasmin text.
    *
    * @throws JavaAssemblyException with the line and column of the first error.
    */
   public byte[] assemble(String pJasminText) throws JavaAssemblyException
   {
      // the version line is no Jasmin: it is blanked (keeping the line numbers) and applied afterwards
      final String[] lines = pJasminText.split("\r\n|\r|\n", -1);
      // -1 means no version line, so the version Jasmin writes is kept. If there are several
      // version lines, the last one wins.
      int major = -1;
      int minor = 0;
      final List<Object[]> dynamics = new ArrayList<>();
      for (int i = 0; i < lines.length; i++)
      {
         final Matcher matcher = VERSION.matcher(lines[i]);
         if (matcher.matches())
         {
            major = Integer.parseInt(matcher.group(1));
            minor = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
            // The line is blanked, not removed, so Jasmin's line numbers still match the text.
            lines[i] = "";
         }
         // Jasmin miscounts the lines after comments: they are taken out here, keeping the lines
         lines[i] = withoutArguments(withoutComment(lines[i]), i + 1, dynamics);
      }
      // Jasmin needs the last line ended
      byte[] bytes = jasmin(String.join("\n", lines) + "\n", lines);
      if (major >= 0)
      {
         // The class file header holds the minor version in bytes 4-5 and the major in bytes 6-7,
         // big-endian. For example, major 52 gives bytes 6 and 7 as 0x00 and 0x34.
         bytes[4] = (byte) (minor >> 8);
         bytes[5] = (byte) minor;
         bytes[6] = (byte) (major >> 8);
         bytes[7] = (byte) major;
      }
      // The major is read back from the bytes, so the version Jasmin wrote counts too when there
      // is no version line.
      if ((((bytes[6] & 0xff) << 8) | (bytes[7] & 0xff)) >= Const.MAJOR_1_6)
      {
         bytes = computeFrames(bytes, dynamics.iterator());
      }
      return bytes;
   }

   /**
    * Returns the line without its comment: from a ';' at the start or after a blank, outside of a string.
    */
   private static String withoutComment(String pLine)
   {
      boolean quoted = false;
      for (int i = 0; i < pLine.length(); i++)
      {
         final char c = pLine.charAt(i);
         if (quoted && c == '\\')
         {
            // The character after a backslash is skipped, so an escaped quote does not end the
            // string.
            i++;
         }
         else if (c == '"')
         {
            quoted = !quoted;
         }
         else if (!quoted && c == ';' && (i == 0 || Character.isWhitespace(pLine.charAt(i - 1))))
         {
            return pLine.substring(0, i);
         }
      }
      return pLine;
   }

   /**
    * Returns an invokedynamic line without its bootstrap arguments, which are added to pDynamics, one entry per
    * invokedynamic. An argument is "(type)value": a string with Jasmin's escapes (Unicode escapes, \comma,
    * \blank, \tab, \newline), a number, a class, a method type (descriptor) or a method handle
    * (kind:owner:name:descriptor[:interface]).
    */
   private static String withoutArguments(String pLine, int pLineNumber, List<Object[]> pDynamics)
      throws JavaAssemblyException
   {
      final Matcher matcher = DYNAMIC.matcher(pLine);
      if (!matcher.matches())
      {
         return pLine;
      }
      // Commas inside string arguments are written as \comma, so splitting on ',' separates
      // arguments. Empty parentheses mean no arguments.
      final String[] arguments = matcher.group(2).isEmpty() ? new String[0] : matcher.group(2).split(",");
      final Object[] values = new Object[arguments.length];
      for (int i = 0; i < arguments.length; i++)
      {
         try
         {
            final Matcher argument = ARGUMENT.matcher(arguments[i]);
            // a word that is no "(type)value" fails at group()
            argument.matches();
            final String value = argument.group(2);
            switch (argument.group(1))
            {
            case "Ljava/lang/String;":
               // quoteReplacement keeps '$' and '\' in the unescaped text literal.
               values[i] = ESCAPE.matcher(value).replaceAll(m -> Matcher.quoteReplacement(unescape(m.group(1))));
               break;
            case "Ljava/lang/Class;":
               values[i] = Type.getObjectType(value);
               break;
            case "Ljava/lang/invoke/MethodType;":
               values[i] = Type.getMethodType(value);
               break;
            case "Ljava/lang/invoke/MethodHandle;":
               final String[] parts = value.split(":");
               // Kind numbers start at REF_getField. The loop stops at the first kind whose name
               // equals parts[0].
               int kind = Const.REF_getField;
               while (!Const.getMethodHandleName(kind).equals(parts[0]))
               {
                  kind++;
               }
               // Any fifth part marks the owner as an interface.
               values[i] = new Handle(kind, parts[1], parts[2], parts[3], parts.length > 4);
               break;
            case "J":
               values[i] = Long.valueOf(value);
               break;
            case "F":
               values[i] = Float.valueOf(value);
               break;
            case "D":
               values[i] = Double.valueOf(value);
               break;
            default:
               // I, Z, C, B and S are int constants
               values[i] = Integer.valueOf(value);
            }
         }
         catch (RuntimeException e)
         {
            // The column is 1-based, and 0 if the argument text is not found in the line.
            throw new JavaAssemblyException("line " + pLineNumber + ": bad bootstrap argument " + arguments[i], pLineNumber,
               pLine.indexOf(arguments[i]) + 1, e);
         }
      }
      // Entries are added in text order; computeFrames takes them in the order ASM visits the
      // invokedynamic instructions.
      pDynamics.add(values);
      return matcher.group(1) + ")";
   }

   /**
    * Returns the character of a Jasmin escape (without its backslash).
    */
   private static String unescape(String pEscape)
   {
      switch (pEscape)
      {
      case "comma":
         return ",";
      case "blank":
         return " ";
      case "tab":
         return "\t";
      case "newline":
         return "\n";
      default:
         // Example: "u0041" parses the hex digits 0041 as a char.
         return String.valueOf((char) Integer.parseInt(pEscape.substring(1), 16));
      }
   }

   /**
    * Runs Jasmin on the text and turns its reports into a JavaAssemblyException.
    */
   private byte[] jasmin(String pText, String[] pLines) throws JavaAssemblyException
   {
      final ByteArrayOutputStream report = new ByteArrayOutputStream();
      final jasmin.ClassFile classFile = new jasmin.ClassFile();
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      synchronized (LOCK)
      {
         final PrintStream oldOut = System.out;
         final PrintStream oldErr = System.err;
         // Autoflush, so the report holds everything before it is read.
         final PrintStream capture = new PrintStream(report, true, StandardCharsets.UTF_8);
         System.setOut(capture);
         System.setErr(capture);
         try
         {
            // after a syntax error Jasmin's scanner may read the end of the text for minutes: end it early
            final InputStream in = new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8))
            {
               private int mEnds;

               @Override
               public synchronized int read(byte[] pBuffer, int pOffset, int pLength)
               {
                  final int count = super.read(pBuffer, pOffset, pLength);
                  // Only the repeated reads at the end count. After 1000 of them, readJasmin is
                  // stopped.
                  if (count < 0 && ++mEnds > 1000)
                  {
                     throw new IllegalStateException("unexpected end of text");
                  }
                  return count;
               }
            };
            classFile.readJasmin(in, "jasmin", mRegenerateLineInfo);
            // The class is written only when Jasmin reported no error.
            if (classFile.errorCount() == 0)
            {
               classFile.write(out);
            }
         }
         catch (Exception | Error e)
         {
            // Flushed before the report is read, so no partial output is lost.
            capture.flush();
            throw assemblyException(report.toString(StandardCharsets.UTF_8), e, pLines, scannerLine(classFile));
         }
         finally
         {
            System.setOut(oldOut);
            System.setErr(oldErr);
         }
      }
      if (classFile.errorCount() > 0)
      {
         // No exception but errors: the position is searched from the end of the text.
         throw assemblyException(report.toString(StandardCharsets.UTF_8), null, pLines, pLines.length);
      }
      return out.toByteArray();
   }

   /**
    * Returns the line Jasmin's scanner has reached (1-based; the end of the text if unknown).
    */
   private static int scannerLine(jasmin.ClassFile pClassFile)
   {
      try
      {
         final java.lang.reflect.Field field = jasmin.ClassFile.class.getDeclaredField("scanner");
         field.setAccessible(true);
         final Object scanner = field.get(pClassFile);
         final java.lang.reflect.Field line = scanner.getClass().getDeclaredField("token_line_num");
         line.setAccessible(true);
         return line.getInt(scanner);
      }
      catch (ReflectiveOperationException | RuntimeException e)
      {
         // Integer.MAX_VALUE is limited to the number of lines by assemblyException.
         return Integer.MAX_VALUE;
      }
   }

   /**
    * Returns the exception for Jasmin's report: the first "name:LINE: Error" line gives the line, the caret under
    * the echoed source line the column. A failure without position (e.g. bad arguments or an undefined label) is
    * placed on the nearest line at or before pScannerLine that holds a name from the message.
    */
   private static JavaAssemblyException assemblyException(String pReport, Throwable pCause, String[] pLines, int pScannerLine)
   {
      final String[] report = pReport.split("\\R");
      for (int i = 0; i < report.length; i++)
      {
         final Matcher matcher = ERROR.matcher(report[i]);
         if (matcher.matches())
         {
            int line = Integer.parseInt(matcher.group(1));
            // The report has the error line, then the echoed source line, then the caret line, so
            // the caret is two lines down.
            int caret = i + 2 < report.length ? report[i + 2].indexOf('^') : -1;
            // an echo that is blank or holds only the first character of the line means the error is the end
            // of the line before: it belongs to the last line with text before
            if (i + 1 < report.length && report[i + 1].strip().length() <= 1 && line > 1)
            {
               do
               {
                  line--;
               }
               while (line > 1 && pLines[line - 1].isBlank());
               // The column points at the first character after the indentation.
               caret = pLines[line - 1].length() - pLines[line - 1].stripLeading().length();
            }
            final StringBuilder message = new StringBuilder(matcher.group(2).trim());
            // Further errors on the same line are joined into one message.
            for (int j = i + 3; j < report.length; j++)
            {
               final Matcher next = ERROR.matcher(report[j]);
               if (next.matches() && next.group(1).equals(matcher.group(1)))
               {
                  message.append(' ').append(next.group(2).trim());
               }
            }
            return new JavaAssemblyException("line " + line + ": " + message, line, caret + 1, pCause);
         }
      }
      final String message = pCause == null ? pReport.trim() : String.valueOf(pCause.getMessage());
      final Matcher word = Pattern.compile("[A-Za-z_$][\\w$]*").matcher(message);
      while (word.find())
      {
         // Matches the whole word only, not part of a path. A following ':' is excluded, so a
         // label definition is skipped in favour of its use.
         final Pattern use = Pattern.compile("(?<![\\w$/])" + Pattern.quote(word.group()) + "(?![\\w$/:])");
         for (int i = Math.min(pScannerLine, pLines.length) - 1; i >= 0; i--)
         {
            final Matcher at = use.matcher(pLines[i]);
            // Single-character words and directive lines starting with '.' are too common to place
            // an error.
            if (word.group().length() > 1 && !pLines[i].trim().startsWith(".") && at.find())
            {
               return new JavaAssemblyException("line " + (i + 1) + ": " + message, i + 1, at.start() + 1, pCause);
            }
         }
      }
      // Position 0 and 0 mean no line and no column is known.
      return new JavaAssemblyException(message, 0, 0, pCause);
   }

   /**
    * Returns the class with stack map frames (and max stack and locals) computed by ASM; each invokedynamic gets
    * the bootstrap arguments of the next entry of pDynamics.
    */
   private static byte[] computeFrames(byte[] pBytes, Iterator<Object[]> pDynamics)
   {
      // COMPUTE_FRAMES also computes max stack and max locals.
      final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES)
      {
         @Override
         protected String getCommonSuperClass(String pType1, String pType2)
         {
            try
            {
               return super.getCommonSuperClass(pType1, pType2);
            }
            catch (RuntimeException | LinkageError e)
            {
               // a class that is not on the class path
               return "java/lang/Object";
            }
         }
      };
      new ClassReader(pBytes).accept(new ClassVisitor(Opcodes.ASM9, writer)
      {
         @Override
         public MethodVisitor visitMethod(int pAccess, String pName, String pDescriptor, String pSignature,
            String[] pExceptions)
         {
            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(pAccess, pName, pDescriptor, pSignature, pExceptions))
            {
               @Override
               public void visitInvokeDynamicInsn(String pName, String pDescriptor, Handle pBootstrap, Object... pArguments)
               {
                  // The arguments Jasmin wrote are dropped and replaced by the ones parsed from
                  // the text.
                  super.visitInvokeDynamicInsn(pName, pDescriptor, pBootstrap, pDynamics.next());
               }
            };
         }
      }, 0);
      return writer.toByteArray();
   }
}
