package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;

/**
 * This step of the wizard allows the user to enter the alias to associate with
 * the new keystore entry.
 */
public class AddEntryWizardStepEnterAlias extends AddEntryWizardStepBase
{
   /** The name of this wizard step . */
   public static final String NAME = "EnterAlias";

   private static final long serialVersionUID = -8928440430998701921L;

   private final JceKeyStoreEditor mEditor;

   private String mEmptyMessage;
   private String mConflictMessage;

   private JTextField mAliasEdit;
   private JLabel mConflictMessageLabel;

   /**
    * Create a add entry wizard step which is part of the given wizard state and
    * which interacts with the given keystore editor UI.
    */
   public AddEntryWizardStepEnterAlias(AddEntryWizardState state,
         JceKeyStoreEditor editor)
   {
      super(NAME, state);
      mEditor = editor;
   }

   /**
    * {@inheritDoc}
    */
   protected final Component createUI()
   {
      mEmptyMessage = getResourceString("empty.message", new Object[] {});
      mConflictMessage = getResourceString("conflict.message", new Object[] {});

      final JLabel aliasLabel = new JLabel(getResourceString("alias.label",
            new Object[] {}));
      final JLabel aliasUnitsLabel = new JLabel("");

      mAliasEdit = new JTextField("", 15);
      mAliasEdit.getDocument().addDocumentListener(
            new DocumentModifiedAdapter()
            {
               public void modifiedUpdate()
               {
                  validateAlias();
               }
            });

      mConflictMessageLabel = new JLabel("");

      return GridLayoutTool.createGridPanel(//
            new Component[] {//
                  aliasLabel, //
                  aliasUnitsLabel//
            },//
            new Component[] {//
                  mAliasEdit, //
                  mConflictMessageLabel//
            },//
            false//
      );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doNotifyStarted()
   {
      super.doNotifyStarted();
      // Runs on start as well as on every edit, so text left from an earlier visit is checked
      // against the keystore as it is now.
      validateAlias();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doNotifyAborted()
   {
      super.doNotifyAborted();
      // Aborting clears the stored alias while the typed text stays in the field.
      getState().setAlias(null);
   }

   /**
    * Make sure that the alias entered by the user is valid, this is done by
    * ensuring that the alias is non-empty and that no other alias with the same
    * value already exists in the keystore.
    */
   private void validateAlias()
   {
      // Leading and trailing spaces are ignored, both for the emptiness test and for the alias
      // stored in the state.
      final String alias = mAliasEdit.getText().trim();

      if (alias.length() > 0)
      {
         // The trimmed alias is checked against entries already in the editor, so a duplicate
         // never reaches the state.
         if (mEditor.getEntryWithAlias(alias) != null)
         {
            // The state alias is null whenever the input is empty or conflicts, and the label then
            // shows the matching message; a valid alias clears the label.
            getState().setAlias(null);
            mConflictMessageLabel.setText(mConflictMessage);
         }
         else
         {
            getState().setAlias(alias);
            mConflictMessageLabel.setText(null);
         }
      }
      else
      {
         getState().setAlias(null);
         mConflictMessageLabel.setText(mEmptyMessage);
      }
   }
}
