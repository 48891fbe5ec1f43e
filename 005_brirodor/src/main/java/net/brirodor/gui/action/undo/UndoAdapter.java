package net.brirodor.gui.action.undo;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undo history of one text component (a javax.swing.undo.UndoManager underneath), with its Undo
 * and Redo actions and a mark that tells whether the text differs from the last saved state.
 */
public class UndoAdapter implements UndoableEditListener
{
   private final Manager mManager = new Manager();
   private final UndoAction mUndoAction = new UndoAction(this);
   private final RedoAction mRedoAction = new RedoAction(this);

   private Document mDocument;
   private UndoableEdit mMark;
   private boolean mbRunning;

   /**
    * Creates an adapter that records nothing until attachTo is called.
    */
   public UndoAdapter()
   {
      updateActions();
   }

   /**
    * Records the edits of the component's current document from now on (the previous document is
    * let go, the history cleared and marked unmodified) and binds the Undo/Redo keys.
    */
   public void attachTo(JTextComponent pComponent)
   {
      detach();
      mDocument = pComponent.getDocument();
      mDocument.addUndoableEditListener(this);
      mUndoAction.attachToInputMapOf(pComponent, "Undo");
      mRedoAction.attachToInputMapOf(pComponent, "Redo");
      mManager.discardAllEdits();
      mMark = null;
      updateActions();
   }

   /**
    * Stops recording and drops the history.
    */
   public void close()
   {
      detach();
      discardAllEdits();
   }

   /**
    * Action that undoes the last edit.
    */
   public UndoAction getUndoAction()
   {
      return mUndoAction;
   }

   /**
    * Action that redoes the last undone edit.
    */
   public RedoAction getRedoAction()
   {
      return mRedoAction;
   }

   /**
    * Marks the current state as the saved one.
    */
   public void markAsUnmodified()
   {
      mMark = mManager.nextToUndo();
   }

   /**
    * True if undo/redo or new edits have moved the text away from the marked state.
    */
   public boolean isModified()
   {
      return mManager.nextToUndo() != mMark;
   }

   /**
    * True while an undo or redo changes the document.
    */
   public boolean isUndoOrRedoActionRunning()
   {
      return mbRunning;
   }

   /**
    * Drops the whole history; a marked state that was dropped can no longer be reached.
    */
   public void discardAllEdits()
   {
      mManager.discardAllEdits();
      updateActions();
   }

   @Override
   public void undoableEditHappened(UndoableEditEvent pEvent)
   {
      mManager.addEdit(pEvent.getEdit());
      updateActions();
   }

   /**
    * Undoes the last edit, if any.
    */
   void undo()
   {
      if (mManager.canUndo())
      {
         mbRunning = true;
         try
         {
            mManager.undo();
         }
         finally
         {
            mbRunning = false;
         }
      }
      updateActions();
   }

   /**
    * Redoes the last undone edit, if any.
    */
   void redo()
   {
      if (mManager.canRedo())
      {
         mbRunning = true;
         try
         {
            mManager.redo();
         }
         finally
         {
            mbRunning = false;
         }
      }
      updateActions();
   }

   private void detach()
   {
      if (mDocument != null)
      {
         mDocument.removeUndoableEditListener(this);
         mDocument = null;
      }
   }

   private void updateActions()
   {
      mUndoAction.setEnabled(mManager.canUndo());
      mRedoAction.setEnabled(mManager.canRedo());
   }

   /**
    * UndoManager that tells which edit an undo would take back.
    */
   private static final class Manager extends UndoManager
   {
      private static final long serialVersionUID = 1L;

      UndoableEdit nextToUndo()
      {
         return editToBeUndone();
      }
   }
}
