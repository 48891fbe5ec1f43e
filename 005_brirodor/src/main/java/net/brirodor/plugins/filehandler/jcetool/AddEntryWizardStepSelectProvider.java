/*
 * Lists a "default" choice plus each installed security provider as radio buttons. The selected
 * provider's name goes into the shared wizard state on every button action and when the step
 * starts; abort resets it to null. Each button carries the name in a client property, so the
 * button label (Provider.toString) and the stored value (Provider.getName) can differ.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Provider;
import java.security.Security;

import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectProvider extends AddEntryWizardStepBase {

   public static final String NAME = "SelectProvider";

   private static final long                        serialVersionUID = 1172925855203390030L;

   /**
    * Client-property key under which each button stores the provider name that getProvider
    * returns.
    */
   private static final String                      PROVIDER_NAME_KEY = "ProviderName";

   private JRadioButton[]                           mProviderBtns;

   public AddEntryWizardStepSelectProvider(AddEntryWizardState state) {
      super(NAME, state);
   }

   protected final Component createUI() {
      // Read once, in Security's preference order, when the UI is built; providers installed later
      // do not appear.
      Provider[] providers = Security.getProviders();
      int length = providers.length;
      // Slot 0 holds the default entry, so provider i goes to index i + 1. For example, 3
      // providers give 4 buttons.
      String[] names = new String[length + 1];
      names[0] = getResourceString("default");
      for (int i = 0; i < length; i++) {
         Provider provider = providers[i];
         names[i + 1] = provider.toString();
      }
      
      Pair box = createRawRadioButtonBox(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getState().setProvider(getProvider());
         }
      }, names);
      mProviderBtns = (JRadioButton[]) box.getFirst();
      // The default entry stores a non-null name, so getProvider returns null only when no button
      // is selected.
      mProviderBtns[0].putClientProperty(PROVIDER_NAME_KEY, "");
      for (int i = 0; i < length; i++) {
         Provider provider = providers[i];
         mProviderBtns[i + 1].putClientProperty(PROVIDER_NAME_KEY, provider.getName());
      }

      return (Component) box.getSecond();
   }

   protected void doNotifyStarted() {
      super.doNotifyStarted();
      AddEntryWizardState state = getState();
      state.setProvider(getProvider());
   }

   protected void doNotifyAborted() {
      super.doNotifyAborted();
      AddEntryWizardState state = getState();
      state.setProvider(null);
   }

   /**
    * Returns the stored name of the first selected button.
    */
   public final String getProvider() {
      for (JRadioButton btn : mProviderBtns) {
         if (btn.isSelected()) {
            return (String) btn.getClientProperty(PROVIDER_NAME_KEY);
         }
      }
      return null;
   }
}
