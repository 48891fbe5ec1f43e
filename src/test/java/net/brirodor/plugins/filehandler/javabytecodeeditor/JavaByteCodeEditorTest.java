/*
 * Exercises the byte code editor's jobs on a class that SampleClass compiles into a temporary
 * folder. The application is started once per test class with user.home pointed at a temporary
 * directory. Each test then gets a freshly compiled file and a new editor, and is skipped when no
 * display is present. Private fields and the private assembleJasmin method are reached by
 * reflection to read the shown JavaClass, the constant pool model and the Jasmin text. Most tests
 * change the class through a panel, a table model or BCEL directly, refresh the editor with
 * setClass, save, and check the bytes by parsing them or by running a method through
 * SampleClass.call.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.java.bytecode.BCELTool;
import net.brirodor.java.bytecode.ConstantInfo;
import net.brirodor.java.bytecode.SampleClass;

/**
 * The jobs of the byte code editor, run headless on a class compiled by javac: open, edit the header, a field,
 * a method, its code and the constant pool, show a constant's users, remove debug information and stack maps,
 * toggle labels and offsets, reassemble edited Jasmin text, save and reload.
 */
public class JavaByteCodeEditorTest
{
   /**
    * A fresh folder for each test, holding the compiled sample class and every file save writes.
    */
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when the class is loaded, before startApplication replaces it, so restoreHome can
    * restore the real home.
    */
   private static final String USER_HOME = System.getProperty("user.home");

   /**
    * The home directory for the whole test class, unlike the per-test TemporaryFolder.
    */
   private static File sHome;

   private File mFile;

   private JavaByteCodeEditor mEditor;

   @BeforeClass
   public static void startApplication() throws Exception
   {
      sHome = Files.createTempDirectory("hO-home").toFile();
      System.setProperty("user.home", sHome.getPath());
      new DesktopApplication();
   }

   @AfterClass
   public static void restoreHome()
   {
      System.setProperty("user.home", USER_HOME);
   }

   @Before
   public void openSample() throws Exception
   {
      // the editor's text areas need a display (CI runs the tests under Xvfb)
      Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
      // The class is compiled anew for every test, so edits made by one test never reach another.
      mFile = SampleClass.compile(mTemp.getRoot());
      mEditor = new JavaByteCodeEditor();
      mEditor.loadFile(mFile);
   }

   private static Object field(Object pOwner, String pName) throws Exception
   {
      // getDeclaredField looks only at pOwner's own class and not at its superclasses, so a field
      // that is only inherited throws NoSuchFieldException.
      final Field field = pOwner.getClass().getDeclaredField(pName);
      field.setAccessible(true);
      return field.get(pOwner);
   }

   private JavaClass shownClass() throws Exception
   {
      // This is the editor's live object, not a copy. editMethodKeepsMethodFlags changes a method
      // taken from it and saves without calling setClass, and the saved file still shows the
      // change.
      return (JavaClass) field(mEditor, "mJavaClass");
   }

   private String jasminView() throws Exception
   {
      return ((JTextArea) field(mEditor, "mJasminEdit")).getText();
   }

   private ConstantPoolTableModel poolModel() throws Exception
   {
      return (ConstantPoolTableModel) ((ConstantPoolTable) field(mEditor, "mConstantPool")).getDataModel();
   }

   /**
    * Returns the first method with that name, so any later overloads are never reached.
    */
   private Method method(JavaClass pClass, String pName)
   {
      for (Method method : pClass.getMethods())
      {
         if (method.getName().equals(pName))
         {
            return method;
         }
      }
      throw new AssertionError(pName);
   }

   /** Saves the editor's class and returns the bytes written. */
   private byte[] save() throws Exception
   {
      // Each call saves to a new empty file. Checking isModified afterwards confirms that saving
      // clears the modified flag.
      final File file = mTemp.newFile();
      mEditor.saveFile(file);
      assertFalse(mEditor.isModified());
      return Files.readAllBytes(file.toPath());
   }

   /**
    * Searches depth-first for a check box whose text equals pText exactly and returns null when
    * there is none. A missing box therefore surfaces as a NullPointerException in the caller.
    */
   private static JCheckBox checkBox(Container pPanel, String pText)
   {
      for (Component c : pPanel.getComponents())
      {
         if (c instanceof JCheckBox && pText.equals(((JCheckBox) c).getText()))
         {
            return (JCheckBox) c;
         }
         if (c instanceof Container)
         {
            final JCheckBox box = checkBox((Container) c, pText);
            if (box != null)
            {
               return box;
            }
         }
      }
      return null;
   }

   @Test
   public void openShowsOverviewTablesConstantsAndJasmin() throws Exception
   {
      assertFalse(mEditor.isModified());
      // Major version 61 is the class file version of Java SE 17.
      assertEquals("61.0", ((JTextField) field(mEditor, "mClassFileVersion")).getText());
      assertEquals("Java SE 17", ((JTextField) field(mEditor, "mTargetPlatform")).getText());
      assertTrue(((JTextArea) field(mEditor, "mJavaOverview")).getText().contains("public String kind(int pValue) {"));
      assertTrue(((JTextArea) field(mEditor, "mDependencies")).getText().contains("java.lang.NumberFormatException\n"));
      final ConstantPoolTableModel pool = poolModel();
      // There is one row per constant pool slot, counting slot 0, so a row index equals the slot
      // index it shows.
      assertEquals(shownClass().getConstantPool().getLength(), pool.getRowCount());
      final int thisClass = shownClass().getClassNameIndex();
      assertEquals(Integer.toString(thisClass), pool.getValueAt(thisClass, ConstantPoolTableModel.COL_SLOT_INDEX));
      assertEquals("Sample", pool.getValueAt(thisClass, ConstantPoolTableModel.COL_TEXT));
      assertTrue(Integer.parseInt((String) pool.getValueAt(thisClass, ConstantPoolTableModel.COL_USAGE_COUNT)) >= 3);
      final String jasmin = jasminView();
      // By default the Jasmin view starts with the version, source and class directives and uses
      // labels such as L0. Each instruction carries its offset in a trailing comment, with bipush
      // 7 at offset 0.
      assertTrue(jasmin.startsWith(".bytecode 61.0\n.source Sample.java\n.class public Sample\n"));
      assertTrue(jasmin.contains("\nL0:\n"));
      assertTrue(jasmin.matches("(?s).*  bipush 7 +; 0\n.*"));
   }

   @Test
   public void editClassHeader() throws Exception
   {
      final JavaClass javaClass = shownClass();
      // A standalone panel edits the shown class in place through updateClass. setClass then
      // refreshes the editor, whose target platform follows the new major version 60, Java SE 16.
      final JavaClassInfoPanel panel = new JavaClassInfoPanel();
      panel.setEditable(true);
      panel.setClass(javaClass);
      ((JSpinner) field(panel, "mClassFileVersionMajor")).setValue(60);
      checkBox(panel, "final").setSelected(true);
      panel.updateClass(javaClass);
      mEditor.setClass(javaClass);
      assertEquals("Java SE 16", ((JTextField) field(mEditor, "mTargetPlatform")).getText());
      final JavaClass saved = SampleClass.parse(save());
      assertEquals(60, saved.getMajor());
      assertTrue(saved.isFinal());
   }

   @Test
   public void editFieldFlags() throws Exception
   {
      // The first field is expected to be BIG, public, static and final. The test swaps final for
      // volatile and checks that the other flags survive the save.
      final org.apache.bcel.classfile.Field big = shownClass().getFields()[0];
      final JavaFieldInfoPanel panel = new JavaFieldInfoPanel();
      panel.setConstantPool(shownClass().getConstantPool());
      panel.setField(big);
      assertTrue(checkBox(panel, "final").isSelected());
      checkBox(panel, "final").setSelected(false);
      checkBox(panel, "volatile").setSelected(true);
      panel.updateField(big);
      mEditor.setClass(shownClass());
      final org.apache.bcel.classfile.Field saved = SampleClass.parse(save()).getFields()[0];
      assertEquals("BIG", saved.getName());
      assertFalse(saved.isFinal());
      assertTrue(saved.isVolatile() && saved.isStatic() && saved.isPublic());
   }

   @Test
   public void editMethodKeepsMethodFlags() throws Exception
   {
      // total starts public and synchronized. Ticking final must add ACC_FINAL and keep both of
      // those, so the saved flags equal exactly the three ORed together.
      final Method total = method(shownClass(), "total");
      final JavaMethodInfoPanel panel = new JavaMethodInfoPanel();
      panel.setConstantPool(shownClass().getConstantPool());
      panel.setMethod(total);
      assertTrue(checkBox(panel, "synchronized").isSelected());
      checkBox(panel, "final").setSelected(true);
      panel.updateMethod(total);
      final Method saved = method(SampleClass.parse(save()), "total");
      assertEquals(Const.ACC_PUBLIC | Const.ACC_SYNCHRONIZED | Const.ACC_FINAL, saved.getAccessFlags());
   }

   @Test
   public void editCodeOperands() throws Exception
   {
      // The edits stay in the model's data until its byte code is written back into the method's
      // Code attribute with setCode.
      final InstructionTableModel model = new InstructionTableModel();
      model.setConstantPool(shownClass().getConstantPool());
      final Method small = method(shownClass(), "small");
      model.setMethod(small);
      model.setEditable(true);
      assertEquals("bipush", model.getValueAt(0, InstructionTableModel.COL_MNEMONIC));
      // Replaces the bipush operand 7 with 9. The final assert runs small from the saved bytes and
      // expects 9.
      model.setValueAt("9", 0, InstructionTableModel.COL_ARGS);
      assertEquals("9", model.getValueAt(0, InstructionTableModel.COL_ARGS));
      small.getCode().setCode(model.getData().getByteCode());
      final Method dims = method(shownClass(), "dims");
      model.setMethod(dims);
      model.setEditable(true);
      // Row 2 of dims is expected to be a multianewarray whose arguments end with its dimension
      // count, 2. Lowering the count to 1 must keep the instruction a multianewarray and show the
      // new arguments.
      final String args = (String) model.getValueAt(2, InstructionTableModel.COL_ARGS);
      assertTrue(args, args.endsWith(",2"));
      model.setValueAt(args.replace(",2", ",1"), 2, InstructionTableModel.COL_ARGS);
      assertEquals("multianewarray", model.getData().getInstructionHandles()[2].getInstruction().getName());
      assertEquals(args.replace(",2", ",1"), model.getValueAt(2, InstructionTableModel.COL_ARGS));
      mEditor.setClass(shownClass());
      final byte[] saved = save();
      assertEquals(9, SampleClass.call(saved, 0, "small"));
   }

   @Test
   public void branchIntoAnInstructionIsRefused() throws Exception
   {
      final InstructionTableModel model = new InstructionTableModel();
      model.setMethod(method(shownClass(), "total"));
      model.setEditable(true);
      int row = 0;
      // Stops at the first goto. If the method had none, the loop would run past the last row.
      while (!"goto".equals(model.getValueAt(row, InstructionTableModel.COL_MNEMONIC)))
      {
         row++;
      }
      final String target = (String) model.getValueAt(row, InstructionTableModel.COL_ARGS);
      // A goto occupies three bytes, so its own offset plus 1 lies inside its bytes and not at the
      // start of any instruction.
      final int inside = Integer.parseInt((String) model.getValueAt(row, InstructionTableModel.COL_OFFSET)) + 1;
      try
      {
         // The model must refuse the target with IllegalStateException and keep the old one, which
         // the text column still shows after "=> ".
         model.setValueAt(Integer.toString(inside), row, InstructionTableModel.COL_ARGS);
         fail("branch to " + inside + " accepted");
      }
      catch (IllegalStateException e)
      {
         assertEquals("=> " + target, model.getValueAt(row, InstructionTableModel.COL_TEXT));
      }
   }

   @Test
   public void referenceToAnEmptyPoolSlotShowsTheInvalidText() throws Exception
   {
      final ConstantReferenceTableModel model = new ConstantReferenceTableModel();
      model.setConstantPool(shownClass().getConstantPool());
      // Slot 0 of a constant pool never holds an entry in the class file format, so a reference to
      // it must show the invalid text.
      model.setData(new int[] { 0 });
      assertEquals("<invalid reference>", model.getValueAt(0, ConstantReferenceTableModel.COL_TEXT));
   }

   @Test
   public void editConstantPoolCopyAndApply() throws Exception
   {
      final ConstantPoolTableModel copy = new ConstantPoolTableModel();
      // assign copies the editor's pool data into the new model. The asserts after the edit show
      // that the editor's own model still holds "zero", so the two are independent.
      copy.getData().assign(poolModel().getData());
      copy.setEditable(true);
      int row = 0;
      while (!"zero".equals(copy.getValueAt(row, ConstantPoolTableModel.COL_VALUE)))
      {
         row++;
      }
      copy.setValueAt("nil", row, ConstantPoolTableModel.COL_VALUE);
      assertEquals("zero", poolModel().getValueAt(row, ConstantPoolTableModel.COL_VALUE));
      assertFalse(poolModel().getData().isEquivalent(copy.getData()));
      // as editConstants applies a changed pool
      final JavaClass javaClass = shownClass();
      javaClass.setConstantPool(copy.getConstantPool());
      BCELTool.updateRedundantStrings(javaClass);
      mEditor.setClass(javaClass);
      assertTrue(jasminView().contains("ldc \"nil\""));
      // kind(0) loads the edited string constant, so it now returns "nil".
      assertEquals("nil", SampleClass.call(save(), 0, "kind", 0));
   }

   @Test
   public void constantUsersAreShownForTheSelectedConstant() throws Exception
   {
      final ConstantPoolTable table = (ConstantPoolTable) field(mEditor, "mConstantPool");
      // The action is not held in a field; it is found through the editor's buttons and the popup
      // menus behind them.
      final ShowConstDepsAction action = (ShowConstDepsAction) ((Object) findAction(mEditor, ShowConstDepsAction.class));
      table.setRowSelectionInterval(0, 0);
      // Slot 0 holds no constant, so the action stays off while it is selected.
      assertFalse(action.isEnabled());
      final int thisClass = shownClass().getClassNameIndex();
      table.setRowSelectionInterval(thisClass, thisClass);
      assertTrue(action.isEnabled());
      final ConstantInfo selected = table.getSelectedConstant();
      assertEquals(thisClass, selected.getIndex());
      // The recorded uses of this class's entry include the class header's reference and the class
      // part of a Fieldref.
      assertTrue(selected.getRecordedUses().toString(), selected.getRecordedUses().toString().contains("class: this class"));
      assertTrue(selected.getRecordedUses().toString().contains("CONSTANT_Fieldref: class"));
   }

   /**
    * Searches depth-first for a button whose Action is an instance of pType. For any JButton that
    * has an action, it also searches the popup menus stored in that action's fields. Returns null
    * when nothing matches.
    */
   private static Object findAction(Container pRoot, Class<?> pType)
   {
      for (Component c : pRoot.getComponents())
      {
         if (c instanceof AbstractButton && pType.isInstance(((AbstractButton) c).getAction()))
         {
            return ((AbstractButton) c).getAction();
         }
         if (c instanceof javax.swing.JButton && ((javax.swing.JButton) c).getAction() != null)
         {
            // the popup menus hang off the tool bar's menu buttons
            final Object menu = popupAction(((javax.swing.JButton) c).getAction(), pType);
            if (menu != null)
            {
               return menu;
            }
         }
         if (c instanceof Container)
         {
            final Object found = findAction((Container) c, pType);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }

   /**
    * Scans only the fields declared by the action's own class. It searches the first field typed
    * as a JPopupMenu and returns that result even when it is null, without trying later fields.
    */
   private static Object popupAction(javax.swing.Action pAction, Class<?> pType)
   {
      for (Field field : pAction.getClass().getDeclaredFields())
      {
         if (javax.swing.JPopupMenu.class.isAssignableFrom(field.getType()))
         {
            try
            {
               field.setAccessible(true);
               return findAction((Container) field.get(pAction), pType);
            }
            catch (ReflectiveOperationException e)
            {
               // A reflection failure becomes an AssertionError, so the test fails and is not
               // skipped.
               throw new AssertionError(e);
            }
         }
      }
      return null;
   }

   @Test
   public void removeDebugInformationAndStackMaps() throws Exception
   {
      // After debug information is removed, the Jasmin text has no .line directives. The saved
      // class has no SourceFile attribute, so BCEL reports "<Unknown>", and it has no line number
      // or local variable tables.
      mEditor.removeDebugInfo();
      assertTrue(mEditor.isModified());
      assertFalse(jasminView().contains(".line"));
      JavaClass saved = SampleClass.parse(save());
      assertEquals("<Unknown>", saved.getSourceFileName());
      for (Attribute attribute : saved.getAttributes())
      {
         assertFalse(attribute.getName(), attribute.getName().equals("SourceFile"));
      }
      final Method total = method(saved, "total");
      assertNull(total.getLineNumberTable());
      assertNull(total.getLocalVariableTable());

      // The stack map survives removeDebugInfo, so the two removals are separate jobs. After
      // removeStackMaps, no method's Code attribute holds one.
      assertNotNull(total.getCode().getStackMap());
      mEditor.removeStackMaps();
      saved = SampleClass.parse(save());
      for (Method method : saved.getMethods())
      {
         assertNull(method.getName(), method.getCode().getStackMap());
      }
   }

   @Test
   public void toggleLabelsAndOffsets() throws Exception
   {
      // Both actions are built directly on the editor's disassembler instead of being taken from
      // the tool bar.
      final ToggleJasminLabelAction labels = new ToggleJasminLabelAction(mEditor, mEditor.mDisassembler);
      final ToggleJasminPCAction offsets = new ToggleJasminPCAction(mEditor, mEditor.mDisassembler);
      final AbstractButton jasminButton = (AbstractButton) field(mEditor, "mJasminBtn");
      // The first toggle turns offsets off, so the " ; " offset comments vanish while the labels
      // stay.
      offsets.actionPerformed(null);
      assertFalse(jasminView().contains(" ; "));
      assertTrue(jasminView().contains("\nL0:\n"));
      // labels off: offsets come back on, targets are numbers, and the text can no longer be edited
      labels.actionPerformed(null);
      assertTrue(mEditor.mDisassembler.isPrintOffsets());
      assertFalse(jasminView().contains("\nL0:\n"));
      // With labels off, the tableswitch at offset 1 prints its targets as plain numbers on the
      // following lines.
      assertTrue(jasminView().matches("(?s).*  tableswitch 0 2 +; 1\n    \\d+\n.*"));
      assertFalse(jasminButton.getAction().isEnabled());
      // offsets off while labels are off turns labels on
      offsets.actionPerformed(null);
      assertTrue(mEditor.mDisassembler.isUseLabels());
      assertTrue(jasminButton.getAction().isEnabled());
   }

   private JavaClass assemble(String pText, JTextArea pView) throws Exception
   {
      // assembleJasmin is private and is called by reflection. Any exception it throws arrives
      // wrapped in InvocationTargetException. The JTextArea argument is the view in which an error
      // places the caret.
      final java.lang.reflect.Method assemble = JavaByteCodeEditor.class.getDeclaredMethod("assembleJasmin", String.class,
         JTextArea.class);
      assemble.setAccessible(true);
      return (JavaClass) assemble.invoke(mEditor, pText, pView);
   }

   @Test
   public void editedJasminReassemblesIntoTheClass() throws Exception
   {
      // Replaces the "two" literal. Running kind(2) from the saved class then returns "deux", and
      // the assembled class keeps major version 61 from the .bytecode line.
      final String text = jasminView().replace("ldc \"two\"", "ldc \"deux\"");
      final JavaClass assembled = assemble(text, new JTextArea(text));
      mEditor.setClass(assembled);
      assertTrue(mEditor.isModified());
      assertEquals(61, assembled.getMajor());
      assertEquals("deux", SampleClass.call(save(), 0, "kind", 2));
   }

   /**
    * Runs pJob and closes the message boxes it opens; returns the texts (title, labels, text areas) shown in them.
    */
   private static List<String> closingDialogs(Job pJob) throws Exception
   {
      // The list is filled on the event dispatch thread and read only after join returns, so the
      // invokeAndWait handoff and the join make every added text visible to the caller.
      final List<String> texts = new ArrayList<>();
      // A modal dialog opened by pJob blocks the test thread until it closes, so a second thread
      // polls every 100 ms on the event dispatch thread and disposes every showing JDialog.
      final Thread closer = new Thread(() ->
      {
         while (!Thread.currentThread().isInterrupted())
         {
            try
            {
               SwingUtilities.invokeAndWait(() ->
               {
                  for (Window window : Window.getWindows())
                  {
                     if (window instanceof JDialog && window.isShowing())
                     {
                        // Each dialog adds its title first and then its labels and text areas, so
                        // get(0) is the title of the first dialog.
                        texts.add(((JDialog) window).getTitle());
                        collect(window, texts);
                        window.dispose();
                     }
                  }
               });
               Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
               // An interrupt during the sleep or during invokeAndWait ends the thread. An
               // interrupt that arrives between those calls is caught by the loop condition.
               return;
            }
            catch (InvocationTargetException e)
            {
               throw new AssertionError(e);
            }
         }
      });
      // A daemon thread does not keep the JVM alive if it never ends.
      closer.setDaemon(true);
      closer.start();
      try
      {
         pJob.run();
      }
      finally
      {
         // Interrupting and then joining guarantees that no texts are added after the list is
         // returned.
         closer.interrupt();
         closer.join();
      }
      return texts;
   }

   /**
    * Collects the text of every JLabel and JTextArea below pRoot in tree order and ignores other
    * widgets, though it still descends into them.
    */
   private static void collect(Container pRoot, List<String> pTexts)
   {
      for (Component c : pRoot.getComponents())
      {
         if (c instanceof JLabel)
         {
            pTexts.add(((JLabel) c).getText());
         }
         else if (c instanceof JTextArea)
         {
            pTexts.add(((JTextArea) c).getText());
         }
         if (c instanceof Container)
         {
            collect((Container) c, pTexts);
         }
      }
   }

   /**
    * Unlike Runnable, this interface lets the lambdas passed to closingDialogs throw checked
    * exceptions.
    */
   private interface Job
   {
      void run() throws Exception;
   }

   @Test
   public void verifyReportsAGoodAndABrokenClass() throws Exception
   {
      List<String> shown = closingDialogs(() -> mEditor.verifyClass());
      assertEquals("Verify class", shown.get(0));
      assertTrue(shown.toString(), shown.contains("The class verifies without faults."));
      final Method small = method(shownClass(), "small");
      final byte[] code = small.getCode().getCode();
      // small's code is bipush 7 and then a return at offset 2, the second instruction. Changing
      // that return to areturn makes the verifier find an int where an object reference is
      // expected, which it reports at instruction 1.
      code[2] = (byte) Const.ARETURN;
      small.getCode().setCode(code);
      shown = closingDialogs(() -> mEditor.verifyClass());
      assertTrue(shown.toString(), shown.contains("The class does not verify."));
      assertTrue(shown.toString(), shown.toString().contains("small()I: Error at instruction 1: Expected an object reference"));
   }

   @Test
   public void jasminErrorPutsTheCaretOnItsLine() throws Exception
   {
      final String[] lines = jasminView().split("\n");
      int bad = 0;
      while (!lines[bad].startsWith("  bipush 7"))
      {
         bad++;
      }
      // "seven" is not a number, so the line no longer assembles.
      lines[bad] = "  bipush seven";
      final JTextArea view = new JTextArea(String.join("\n", lines));
      final List<String> shown = closingDialogs(() -> assertNull(assemble(view.getText(), view)));
      assertEquals("Jasmin code", shown.get(0));
      // The message counts lines from 1, hence bad + 1. The caret lands on the zero-based line
      // bad, two characters in, just after the leading spaces where the instruction starts.
      assertTrue(shown.toString(), shown.get(1).startsWith("The Jasmin code does not assemble: line " + (bad + 1) + ": "));
      assertEquals(bad, view.getLineOfOffset(view.getCaretPosition()));
      assertEquals(2, view.getCaretPosition() - view.getLineStartOffset(bad));
   }

   @Test
   public void saveAndReloadKeepsALoadableClass() throws Exception
   {
      mEditor.removeDebugInfo();
      final File file = new File(mTemp.getRoot(), "Saved.class");
      mEditor.saveFile(file);
      final JavaByteCodeEditor reloaded = new JavaByteCodeEditor();
      reloaded.loadFile(file);
      assertFalse(reloaded.isModified());
      // The reloaded editor must show the same Jasmin text as the editor that saved the file, so
      // nothing shown is lost in the round trip.
      assertEquals(jasminView(), ((JTextArea) field(reloaded, "mJasminEdit")).getText());
      // Runs total from the written bytes to show that the saved class still loads and executes.
      assertEquals(16, SampleClass.call(Files.readAllBytes(file.toPath()), 10, "total", new int[] { 2, 3 }));
   }

   @Test
   public void startWindowFitsTheScreen() throws Exception
   {
      // the packed editor (tables of the byte code tab) is taller than a usual screen
      DesktopApplication.main(new String[] { mFile.getPath() });
      // getMaximumWindowBounds leaves out screen areas reserved by the desktop, such as task bars.
      final java.awt.Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      for (Window window : Window.getWindows())
      {
         if (window instanceof javax.swing.JFrame && window.isShowing())
         {
            SwingUtilities.invokeAndWait(() ->
            {
               assertTrue(window.getSize().toString(), window.getHeight() <= screen.height && window.getWidth() <= screen.width);
               window.dispose();
            });
         }
      }
   }
}
