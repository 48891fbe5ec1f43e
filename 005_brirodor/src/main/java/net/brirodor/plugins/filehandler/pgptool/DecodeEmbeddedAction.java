/*
 * Editor action that verifies, and reports on, an embedded OpenPGP block in the editor's text, or
 * in the source file for binary documents. On confirmation it puts the output in place of the
 * edited text. performEdit sets up the editor's shared context from application variables for
 * verification only and runs decryptAndOrVerify. It then shows a question dialog whose lines come
 * partly from describeStatus, which turns the returned flag bits into one readable status line.
 * After an accepted replacement the editor's binary flag, undo history and control state are
 * refreshed.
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
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPContextSetup;
import net.brirodor.openpgp.OpenPGPException;
import net.brirodor.openpgp.OpenPGPKey;
import net.brirodor.util.FlagTool;
import net.brirodor.util.StreamTool;
import net.brirodor.util.StringTool;
import net.brirodor.util.xml.XmlTool;

public class DecodeEmbeddedAction extends EditAction
	{
	private static final long serialVersionUID = -2903942437245391129L;
	private PGPEditor mEditor;

	public DecodeEmbeddedAction(PGPEditor editor)
		{
		super(false, editor.getTextArea());

		mEditor = editor;
		}

	@Override
	protected boolean performEdit(StringBuilder sb, boolean selectionExists, int ignored)
		throws Exception
		{
		OpenPGPContextSetup contextSetup = new OpenPGPContextSetup();
		contextSetup.loadFromVariables(Application.getAppInstance().getVariableReplacer(), true);
		
		OpenPGPContext context = mEditor.getContext();
		// The context belongs to the editor and is reused by other actions, so every perform flag
		// is set explicitly here instead of keeping earlier values.
		context.setupFrom(contextSetup);
		context.setPerformDecryption(false);
		context.setPerformVerification(true);
		context.setPerformEncryption(false);
		context.setPerformSign(false);
		
		boolean result = false;

		try
			{
			InputStream in = null;
			
			// Binary documents are read straight from the source file, so the text in sb is not
			// used as input for them.
			if (mEditor.isBinary())
				{
				in = new BufferedInputStream(new FileInputStream(mEditor.getSourceFile()));
				}
			else
				{
				BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream out = new PrintStream(baos);
				
				// Re-emitting each line with println turns every line end into the platform
				// separator and always adds a final one, e.g. "a\nb" becomes "a", separator, "b",
				// separator.
				for (String s = reader.readLine(); s != null; s = reader.readLine())
					out.println(s);
				
				out.flush();
				
				in = new ByteArrayInputStream(baos.toByteArray());
				}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int status = context.decryptAndOrVerify(in, baos, null, null);
			
			byte[] resultBytes = baos.toByteArray();
			
			OpenPGPKey signerKey = context.getLastVerificationKey();
			// signerName stays null without a verification key and is only read in the branch
			// where signerKey is non-null.
			String signerName = (signerKey != null) ? signerKey.getPrincipal().getName() : null;
			
			// No is the default answer. The third line compares the character count of the input
			// text with the byte count of the output.
			int answer = MessageDialog.execute(MessageDialog.getParentFrameOf(mEditor),
				MessageDialog.ANSWER_NO, MessageDialog.BUTTONS_YES_NO, MessageDialog.KIND_QUESTION, getResourceString("decoding_result"),
				new String[]
					{
					describeStatus(status, signerKey),
					(signerKey == null) ? getResourceString("no_signer") : getMessage("signer_info").format(new Object[] { StringTool.replaceAll(XmlTool.encode(signerName), "&", "&&"), signerKey.getAlias(), signerKey.getFingerprintForDisplay() }),
					getMessage("verification").format(new Object[] { Integer.valueOf(sb.length()), Integer.valueOf(resultBytes.length) }),
					getResourceString(selectionExists ? "replace_selection" : "replace_everything")
					}
				, null);
			
			// the user confirmed the replacement
			if (answer == MessageDialog.ANSWER_YES)
				{
				InputStream resultStream = new ByteArrayInputStream(resultBytes);
				String resultString = StreamTool.readIntoString(resultStream);

				sb.replace(0, sb.length(), resultString);
				// Leaves only "\n" line ends in the text that goes back into the text area.
				StringTool.replaceAll(sb, "\r\n", "\n");
				
				// Only a whole-document replacement clears the binary flag; checkBinary then
				// re-examines the decoded bytes.
				if (!selectionExists)
					mEditor.setBinary(false);
				
				mEditor.checkBinary(resultBytes);
				
				// 256: content was decrypted
				if (FlagTool.isSet(status, 256))
					mEditor.getHelper().refreshAfterDecode();

				mEditor.discardUndoInformation();
				result = true;
				}
			
			// Runs whether the user accepted or declined.
			mEditor.updateControlState();
			}
		catch (OpenPGPException e)
			{
			// OpenPGP failures are shown and the method returns false; other exceptions propagate
			// to the caller.
			showErrorMessage(e.getLocalizedMessage(), null);
			}
		
		return result;
		}
	
	/**
	 * Builds one status line from the flags, e.g. status 1|256 gives the good-signature text plus
	 * " / " plus the decrypted text, 2 without 4 gives the bad-signature text, and 0 gives the
	 * none text.
	 */
	private String describeStatus(int status, OpenPGPKey signerKey)
		{
		StringBuilder sb = new StringBuilder();
		
		// status flags: 1 good signature, 2 signed, 4 unknown signer key, 256 decrypted
		if (FlagTool.isSet(status, 1))
			sb.append(getResourceString("status_signature_good"));
		else if (FlagTool.isSet(status, 2))
			{
			if (FlagTool.isSet(status, 4))
				sb.append(getResourceString("status_signature_unknown"));
			else
				sb.append(getResourceString("status_signature_bad"));
			}
		
		if (FlagTool.isSet(status, 256))
			{
			if (sb.length() > 0)
				sb.append(" / ");
			
			sb.append(getResourceString("status_decrypted"));
			}
		
		if (sb.length() == 0)
			sb.append(getResourceString("status_none"));
		
		return getMessage("status").format(new Object[] { sb.toString() });
		}
	}
