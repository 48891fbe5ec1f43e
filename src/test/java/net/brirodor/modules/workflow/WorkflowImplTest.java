/*
 * Builds one workflow of four steps guarded by named conditions on the state map entry "Kind" and
 * on step progress. Each test then drives a WorkflowStateImplObjectMap through start,
 * evaluateNextStep, finish or goBack. A listener records every state event kind in order, so tests
 * can check both whether an event occurred and which event came last. Conditions must be added
 * before any step or condition that names them.
 */
package net.brirodor.modules.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The workflow engine: conditions on the state data and on the steps, the choice of the next
 * step, going back and finishing, with the state events.
 */
public class WorkflowImplTest
{
   private WorkflowImpl<Map<String, Object>, WorkflowStepImpl> mFlow;
   private WorkflowStateImplObjectMap<WorkflowStepImpl> mState;
   /**
    * Shared by the listener and the asserts; JUnit creates a new instance for each test, so the
    * list starts empty every time.
    */
   private final List<WorkflowStateEventKind> mEvents = new ArrayList<>();

   @Before
   public void createFlow() throws Exception
   {
      mFlow = new WorkflowImpl<>();
      mFlow.addCondition(new WorkflowConditionObjectAvailable<WorkflowStepImpl>("Kind.Available", "Kind"));
      mFlow.addCondition(new WorkflowConditionObjectEqual<WorkflowStepImpl>("Kind.A", "Kind", "A"));
      // Combined conditions are looked up by name, so the conditions they use must already be
      // added.
      mFlow.addCondition(WorkflowConditionObjectLogic.not("Kind.NotA", mFlow.getCondition("Kind.A")));
      // Kind.B holds for any Kind value that is set and is not "A", for example "B".
      mFlow.addCondition(WorkflowConditionObjectLogic.and("Kind.B", mFlow.getCondition("Kind.Available"), mFlow.getCondition("Kind.NotA")));
      mFlow.addCondition(new WorkflowConditionObjectStepsCompleted<WorkflowStepImpl>("Chosen", "Choose"));
      mFlow.addCondition(new WorkflowConditionObjectStepCurrent<WorkflowStepImpl>("At.Choose", "Choose"));
      final WorkflowStepImpl choose = new WorkflowStepImpl("Choose");
      // Choose can be left only when Kind is set and Choose is the current step.
      choose.exitConditionNames().add("Kind.Available");
      choose.exitConditionNames().add("At.Choose");
      // A and B need Choose completed plus their own Kind condition. ExtraB, at priority 5, needs
      // only Kind.B.
      final WorkflowStepImpl stepA = new WorkflowStepImpl("A", 0, true, "Kind.A", "Chosen");
      final WorkflowStepImpl stepB = new WorkflowStepImpl("B", 0, true, "Kind.B", "Chosen");
      final WorkflowStepImpl extraB = new WorkflowStepImpl("ExtraB", 5, false, "Kind.B");
      mFlow.addStep(choose);
      mFlow.addStep(stepA);
      mFlow.addStep(stepB);
      mFlow.addStep(extraB);
      mState = new WorkflowStateImplObjectMap<>();
      mState.addWorkflowStateListener(e -> mEvents.add(e.getKind()));
   }

   @Test
   public void stepWithUnknownConditionIsRefused()
   {
      // An unknown condition name is refused when the step is added, not when it is evaluated.
      assertThrows(RuntimeException.class, () -> mFlow.addStep(new WorkflowStepImpl("X", "No.Such.Condition")));
   }

   @Test
   public void nextStepFollowsTheDataAndThePriority() throws Exception
   {
      assertTrue(mFlow.canStart());
      mFlow.start(mState);
      assertEquals("Choose", mState.getCurrentStep().getName());
      // With no Kind set, Kind.Available is false, so Choose cannot be left yet.
      assertFalse(mFlow.canContinue(mState));
      mState.setObject("Kind", "B");
      assertTrue(mFlow.canContinue(mState));
      // With Kind "B", both B (priority 0) and ExtraB (priority 5) have their conditions met.
      mFlow.evaluateNextStep(mState);
      // the higher priority step comes first
      assertEquals("ExtraB", mState.getCurrentStep().getName());
      assertTrue(mFlow.canFinish(mState));
      // Finishing from ExtraB goes on to B and completes it, and WORKFLOW_FINISHED is the last
      // event.
      mFlow.finish(mState);
      assertTrue(mState.hasFinished());
      assertEquals("B", mState.getLastCompletedStep().getName());
      assertTrue(mEvents.contains(WorkflowStateEventKind.STATE_DATA_CHANGED));
      assertEquals(WorkflowStateEventKind.WORKFLOW_FINISHED, mEvents.get(mEvents.size() - 1));
   }

   @Test
   public void finishSkipsATerminalStepThatCannotBeLeft() throws Exception
   {
      // CheckA, at priority 9, outranks A and its entry conditions hold for "A". Its exit needs
      // Kind.B, which is false for "A", so finish passes over it and completes A.
      final WorkflowStepImpl checkA = new WorkflowStepImpl("CheckA", 9, true, "Kind.A", "Chosen");
      checkA.exitConditionNames().add("Kind.B");
      mFlow.addStep(checkA);
      mFlow.start(mState);
      mState.setObject("Kind", "A");
      // finish is called while Choose is still the current step, with no evaluateNextStep before
      // it.
      mFlow.finish(mState);
      assertEquals("A", mState.getLastCompletedStep().getName());
   }

   @Test
   public void goingBackReturnsToTheChoice() throws Exception
   {
      mFlow.start(mState);
      mState.setObject("Kind", "A");
      // Kind.B is false for "A", so A is the only step that qualifies.
      mFlow.evaluateNextStep(mState);
      assertEquals("A", mState.getCurrentStep().getName());
      assertTrue(mFlow.canGoBack(mState));
      mFlow.goBack(mState);
      assertEquals("Choose", mState.getCurrentStep().getName());
      assertTrue(mEvents.contains(WorkflowStateEventKind.STEP_WAS_RETURNED_TO));
      // finish(true) on the state ends the run as aborted, and that is the last event.
      mState.finish(true);
      assertEquals(WorkflowStateEventKind.WORKFLOW_ABORTED, mEvents.get(mEvents.size() - 1));
   }
}
