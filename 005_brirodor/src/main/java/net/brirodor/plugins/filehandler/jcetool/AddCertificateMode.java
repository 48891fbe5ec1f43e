/*
 * Lists the four ways a certificate can be added: new entry, duplicate certificate, duplicate
 * private key, replace private key.
 */
package net.brirodor.plugins.filehandler.jcetool;

public enum AddCertificateMode {
	/*---PUBLIC PROPERTIES-------------------------------------------------------------------------------------------*/
	NEW,
	DUPLICATE_CERTIFICATE,
	DUPLICATE_PRIVATE_KEY,
	REPLACE_PRIVATE_KEY;

	private static final long serialVersionUID = 6097030220813516184L;
}
