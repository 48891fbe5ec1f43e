/*
 * Checked exception thrown by the Workflow action methods, with the usual message and cause
 * constructors.
 */
package net.brirodor.modules.workflow;

public class WorkflowException extends Exception {
	private static final long serialVersionUID = 5591529386239604887L;

	public WorkflowException() {
		// empty
	}

	public WorkflowException(String pMessage) {
		super(pMessage);
	}

	public WorkflowException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	public WorkflowException(Throwable pCause) {
		super(pCause);
	}
}
