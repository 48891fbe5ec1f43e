package net.brirodor.gui.core;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GenericPanelDialog;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;

/**
 * Edits the bean properties of an object in a dialog: strings, numbers, booleans, enums, files and
 * string arrays (comma-separated). Labels come from the bundle of the object's class, keyed by
 * property name.
 */
public class CoreTypeValueEditorTool
{
   /**
    * Shows the dialog over pParent; returns an edited copy of pInstance (made with its no-argument
    * constructor), or null if cancelled. Wrong input is reported and the dialog shown again.
    */
   public Object editInstance(Component pParent, Object pInstance) throws Exception
   {
      Class<?> lType = pInstance.getClass();
      Object lCopy = lType.getDeclaredConstructor().newInstance();
      List<PropertyDescriptor> lProps = new ArrayList<>();
      List<Component> lLabels = new ArrayList<>();
      List<JComponent> lEditors = new ArrayList<>();
      ComponentFactory lFactory = new ComponentFactory(lType, pParent);
      BeanInfo lInfo = Introspector.getBeanInfo(lType, Object.class);
      for (PropertyDescriptor lProp : lInfo.getPropertyDescriptors())
      {
         if (lProp.getReadMethod() == null || lProp.getWriteMethod() == null)
         {
            continue;
         }
         Object lValue = lProp.getReadMethod().invoke(pInstance);
         lProp.getWriteMethod().invoke(lCopy, lValue);
         JComponent lEditor = createEditor(lProp.getPropertyType(), lValue);
         if (lEditor != null)
         {
            lProps.add(lProp);
            lLabels.add(lFactory.createLabel(lProp.getName(), null));
            lEditors.add(lEditor);
         }
      }
      JPanel lPanel = lFactory.createGridPanel(lLabels.toArray(new Component[0]),
         lEditors.toArray(new Component[0]), false);
      String lTitle = new ComponentFactory(CoreTypeValueEditorTool.class, pParent).getResourceString("title", null);
      while (true)
      {
         GenericPanelDialog lDialog = new GenericPanelDialog(ModalDialog.getParentFrameOf(pParent), lTitle, lPanel);
         lDialog.setVisible(true);
         if (!lDialog.isValid())
         {
            return null;
         }
         try
         {
            for (int i = 0; i < lProps.size(); i++)
            {
               PropertyDescriptor lProp = lProps.get(i);
               lProp.getWriteMethod().invoke(lCopy, valueOf(lProp.getPropertyType(), lEditors.get(i)));
            }
            return lCopy;
         }
         catch (ReflectiveOperationException | IllegalArgumentException e)
         {
            Throwable lCause = (e.getCause() != null) ? e.getCause() : e;
            MessageDialog.showNotificationMessage(pParent, String.valueOf(lCause.getMessage()), lTitle,
               MessageDialog.KIND_ERROR);
         }
      }
   }

   /**
    * Editor for a property of type pType holding pValue, or null if the type is not supported.
    */
   private static JComponent createEditor(Class<?> pType, Object pValue)
   {
      if (pType == boolean.class || pType == Boolean.class)
      {
         JCheckBox lBox = new JCheckBox();
         lBox.setSelected(Boolean.TRUE.equals(pValue));
         return lBox;
      }
      if (pType.isEnum())
      {
         JComboBox<Object> lCombo = new JComboBox<>(pType.getEnumConstants());
         lCombo.setSelectedItem(pValue);
         return lCombo;
      }
      if (pType == String[].class)
      {
         return new JTextField((pValue == null) ? "" : String.join(", ", (String[]) pValue), 30);
      }
      if (pType == String.class || pType == File.class || pType.isPrimitive() && pType != char.class
         || Number.class.isAssignableFrom(pType) && pType.getName().startsWith("java.lang."))
      {
         return new JTextField((pValue == null) ? "" : pValue.toString(), 30);
      }
      return null;
   }

   /**
    * The value the editor shows, converted to pType; empty text is null for objects (an error for
    * primitive numbers).
    */
   private static Object valueOf(Class<?> pType, JComponent pEditor) throws ReflectiveOperationException
   {
      if (pEditor instanceof JCheckBox)
      {
         return ((JCheckBox) pEditor).isSelected();
      }
      if (pEditor instanceof JComboBox)
      {
         return ((JComboBox<?>) pEditor).getSelectedItem();
      }
      String lText = ((JTextField) pEditor).getText().trim();
      if (pType == String[].class)
      {
         return lText.isEmpty() ? new String[0] : lText.split("\\s*,\\s*");
      }
      if (pType == String.class)
      {
         return lText;
      }
      if (lText.isEmpty() && !pType.isPrimitive())
      {
         return null;
      }
      if (pType == File.class)
      {
         return new File(lText);
      }
      // the wrapper class of a primitive is the class of an element read from its array
      Class<?> lBoxed = pType.isPrimitive() ? Array.get(Array.newInstance(pType, 1), 0).getClass() : pType;
      return lBoxed.getMethod("valueOf", String.class).invoke(null, lText);
   }
}
