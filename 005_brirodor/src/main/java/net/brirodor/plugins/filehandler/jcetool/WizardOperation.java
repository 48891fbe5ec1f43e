package net.brirodor.plugins.filehandler.jcetool;

/**
 * Java serializes enum constants by name, so renaming a constant breaks any stored value that uses
 * it.
 */
public enum WizardOperation

{
	/** Operation: Generate a new key pair. **/
	NEW_KEY_PAIR,

	/** Operation: Generate a new secret key. **/
	NEW_SECRET_KEY,

	/** Operation: Import a key. **/
	IMPORT_KEY,
	/** Operation: Import a certificate. **/
	IMPORT_CERTIFICATE,

	/** Operation: Request a certificate. **/
	REQUEST_CERTIFICATE,

	/** Operation: Issue a certificate. **/
	ISSUE_CERTIFICATE;

	private static final long serialVersionUID = 7828699991032259082L;
}
