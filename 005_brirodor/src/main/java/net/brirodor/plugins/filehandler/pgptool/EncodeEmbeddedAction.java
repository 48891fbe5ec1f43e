/*
 * Shared base for actions that encrypt and/or sign the editor's text, or a binary document's
 * source file, into embedded ASCII-armoured output that replaces the edited text. performEdit
 * loads the editor's shared context from application variables and clears all four perform flags.
 * It then lets the subclass turn on what it needs through setupContext and afterwards forces
 * non-detached ASCII output. When encryption is on, each recipient alias is resolved to a key and
 * listed in a confirmation dialog before any data is processed. On success the text is replaced
 * with CRLF turned into LF, and undo history and control state are reset.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;

import net.brirodor.afw.Application;
import net.brirodor.gui.action.text.EditAction;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.openpgp.ConfigUnknownKeyIdException;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPContextSetup;
import net.brirodor.openpgp.OpenPGPException;
import net.brirodor.openpgp.OpenPGPKey;
import net.brirodor.openpgp.OpenPGPKeyRing;
import net.brirodor.util.StreamTool;
import net.brirodor.util.StringTool;
import net.brirodor.util.xml.XmlTool;

public abstract class EncodeEmbeddedAction extends EditAction
	{
	private static final long serialVersionUID = 4480679076924939336L;
	private PGPEditor mEditor;

	protected EncodeEmbeddedAction(PGPEditor editor)
		{
		super(false, editor.getTextArea());
		
		mEditor = editor;
		}

	/**
	 * Final, so subclasses change behaviour only through setupContext.
	 */
	@Override
	protected final boolean performEdit(StringBuilder sb, boolean selectionExists, int ignored)
		throws Exception
		{
		OpenPGPContextSetup contextSetup = new OpenPGPContextSetup();
		contextSetup.loadFromVariables(Application.getAppInstance().getVariableReplacer(), true);
		
		OpenPGPContext context = mEditor.getContext();
		context.setupFrom(contextSetup);
		context.setPerformDecryption(false);
		context.setPerformVerification(false);
		context.setPerformEncryption(false);
		context.setPerformSign(false);
		
		setupContext(context);
		
		// Set after setupContext, so subclass choices cannot override detached or ASCII output.
		context.setOptionDetached(false);
		context.setOptionAsciiOutput(true);
		
		boolean result = false;

		try
			{
			boolean answerIsYes = true;
			
			// Without encryption no dialog is shown and encoding proceeds directly.
			if (context.isPerformEncryption())
				{
				String[] recipientIds = context.getRecipientArray();
				
				OpenPGPKey signerKey = context.getKey();
				OpenPGPKeyRing publicRing = context.getPublicKeyRing();
				OpenPGPKeyRing secretRing = context.getPrivateKeyRing();
				
				StringBuilder keyInfo = new StringBuilder("<ul>");
				
				for (int i = 0; i < recipientIds.length; i++)
					{
					OpenPGPKey key = null;

					String alias = recipientIds[i];
					
					// Lookup order is the public ring, then the secret ring, then the signer key
					// by case-insensitive alias. The first match wins, and an unresolved alias
					// throws before the dialog appears.
					if (publicRing != null && publicRing.containsAlias(alias))
						key = publicRing.getKey(alias);
					else if (secretRing != null && secretRing.containsAlias(alias))
						key = secretRing.getKey(alias);
					else if (signerKey != null && signerKey.getAlias().equalsIgnoreCase(alias))
						key = signerKey;
					
					if (key == null)
						throw new ConfigUnknownKeyIdException(alias);
					
					// Each list item shows the XML-encoded principal name in bold, with every '&'
					// doubled, and the display fingerprint on the next line.
					String principalName = XmlTool.encode(key.getPrincipal().getName());

					keyInfo.append("<li>");
						keyInfo.append("<b>");
							keyInfo.append(StringTool.replaceAll(principalName, "&", "&&"));
						keyInfo.append("</b>");
						keyInfo.append("<br>");
						keyInfo.append(key.getFingerprintForDisplay());
					keyInfo.append("</li>");
					}
				
				keyInfo.append("</ul>");

				int answer = MessageDialog.showConfirmationMessage(mEditor, getMessage(EncodeEmbeddedAction.class, "query_msg").format(new Object[] { keyInfo.toString() }), getResourceString(EncodeEmbeddedAction.class, "query_title"), MessageDialog.BUTTONS_YES_NO, 4, MessageDialog.ANSWER_NO);
				// the user confirmed encrypting for the listed recipients
				answerIsYes = (answer == MessageDialog.ANSWER_YES);
				}
			
			if (answerIsYes)
				{
				InputStream in = null;
				
				if (mEditor.isBinary())
					{
					// Clear-signing is switched off for binary input, whose bytes come from the
					// source file instead of sb.
					context.setOptionClearSign(false);
					in = new BufferedInputStream(new FileInputStream(mEditor.getSourceFile()));
					}
				else
					{
					BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream out = new PrintStream(baos);
					
					// Same line-end normalisation as for decoding: platform separators, with a
					// trailing one always added.
					for (String s = reader.readLine(); s != null; s = reader.readLine())
						out.println(s);
					
					out.flush();
					
					in = new ByteArrayInputStream(baos.toByteArray());
					}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				context.encryptAndOrSign(in, baos);
				
				byte[] resultBytes = baos.toByteArray();
				
				InputStream resultStream = new ByteArrayInputStream(resultBytes);
				String resultString = StreamTool.readIntoString(resultStream);

				sb.replace(0, sb.length(), resultString);
				StringTool.replaceAll(sb, "\r\n", "\n");

				if (!selectionExists)
					mEditor.setBinary(false);
				
				mEditor.checkBinary(resultBytes);
				
				// Only encrypting runs the helper's post-encode refresh; a sign-only subclass
				// would skip it.
				if (context.isPerformEncryption())
					mEditor.getHelper().refreshAfterEncode();
				
				mEditor.discardUndoInformation();
				mEditor.updateControlState();
				
				result = true;
				}
			}
		catch (OpenPGPException e)
			{
			showErrorMessage(e.getLocalizedMessage(), null);
			}
		
		// False when the user declines or an OpenPGP error was shown.
		return result;
		}
	
	/**
	 * Default hook leaves every perform flag off, so encryptAndOrSign runs with nothing enabled
	 * unless a subclass overrides this.
	 */
	protected void setupContext(OpenPGPContext context)
		{
		}
	}
