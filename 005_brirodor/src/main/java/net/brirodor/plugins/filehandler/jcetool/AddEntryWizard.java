/*
 * Builds the add-entry wizard as a workflow driven by named conditions over one shared
 * AddEntryWizardState. The constructor first registers base conditions that test values in that
 * state: whether a key is present, whether a value equals an operation constant or Boolean.TRUE,
 * or which step is current. It then derives composite "needed" conditions from the chosen
 * operation. Each step is created with the state, and with the editor where its constructor takes
 * one, and is tagged with entry and exit condition names before being added. Base conditions must
 * exist before the composites that look them up by name.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.util.Map;

import net.brirodor.modules.workflow.WorkflowCondition;
import net.brirodor.modules.workflow.WorkflowConditionBase;
import net.brirodor.modules.workflow.WorkflowConditionObjectAvailable;
import net.brirodor.modules.workflow.WorkflowConditionObjectEqual;
import net.brirodor.modules.workflow.WorkflowConditionObjectLogic;
import net.brirodor.modules.workflow.WorkflowConditionObjectStepCurrent;
import net.brirodor.modules.workflow.WorkflowState;
import net.brirodor.modules.workflow.gui.WizardImpl;
import net.brirodor.security.KeyStoreKeyInfo;

/**
 * The workflow state is a string-keyed map of values, and every step shares the
 * AddEntryWizardStepBase type.
 */
public final class AddEntryWizard extends WizardImpl<Map<String, Object>, AddEntryWizardStepBase> {
	private static final long serialVersionUID = 670672283240334076L;
	/**
	 * These strings name registered conditions, not state keys; the state keys each condition
	 * inspects, such as "Operation" or "Alias", are given separately in addBaseConditions.
	 */
	private static final String operationAvailable = "Operation.Available";
	private static final String keyPairKindAvailable = "KeyPairKind.Available";
	private static final String secretKeyKindAvailable = "SecretKeyKind.Available";
	private static final String aliasAvailable = "Alias.Available";
	private static final String aliasUnavailable = "Alias.Unavailable";
	private static final String keyAvailable = "Key.Available";
	private static final String keySizeAvailable = "KeySize.Available";
	private static final String keyCertificateNeeded = "KeyCertificate.Needed";
	private static final String certificateAvailable = "Certificate.Available";
	private static final String addCertificateModeAvailable = "AddCertificateMode.Available";
	private static final String certificateRequestAvailable = "CertificateRequest.Available";
	private static final String confirmationAvailable = "Confirmation.Available";
	private static final String confirmed = "Confirmed";
	private static final String exported = "Exported";
	private static final String providerAvailable = "Provider.Available";
	private static final String distinguishedNameAvailable = "DistinguishedName.Available";
	private static final String distinguishedNameUnavailable = "DistinguishedName.Unavailable";
	private static final String alternativeNameAvailable = "AlternativeName.Available";
	private static final String alternativeNameUnavailable = "AlternativeName.Unavailable";
	private static final String validityAvailable = "Validity.Available";
	private static final String challengePasswordAllowed = "ChallengePassword.Allowed";
	private static final String caSettingsAvailable = "CA-Settings.Available";
	private static final String operationGenerateKeyPair = "Operation.GenerateKeyPair";
	private static final String operationGenerateSecretKey = "Operation.GenerateSecretKey";
	private static final String operationImportKey = "Operation.ImportKey";
	private static final String operationImportCertificate = "Operation.ImportCertificate";
	private static final String operationRequestCertificate = "Operation.RequestCertificate";
	private static final String operationIssueCertificate = "Operation.IssueCertificate";
	/**
	 * aliasNeeded, providerNeeded, distinguishedNameNeeded, validityNeeded and caSettingsNeeded
	 * are composites built from operation conditions; alternativeNameNeeded is a base condition on
	 * the DesireAlternativeName state value.
	 */
	private static final String aliasNeeded = "Alias.Needed";
	private static final String providerNeeded = "Provider.Needed";
	private static final String distinguishedNameNeeded = "DistinguishedName.Needed";
	private static final String alternativeNameNeeded = "AlternativeName.Needed";
	private static final String validityNeeded = "Validity.Needed";
	private static final String caSettingsNeeded = "CA-Settings.Needed";
	/**
	 * Unlike the other conditions, these two test which step is current, not a state value.
	 */
	private static final String atGenerateCertificateRequest = "At.GenerateCertificateRequest";
	private static final String atIssueCertificate = "At.IssueCertificate";
	/**
	 * Passed to every step below, so a value one step stores is what later conditions and steps
	 * see; getState also returns it.
	 */
	private final AddEntryWizardState mState;
	/**
	 * Given only to steps whose constructors take it; twelve of the twenty-four steps receive the
	 * state alone.
	 */
	private final JceKeyStoreEditor mEditor;

	/*---CONSTRUCTORS------------------------------------------------------------------------------------------------*/
	public AddEntryWizard(AddEntryWizardState state, JceKeyStoreEditor editor) {
		mState = state;
		mEditor = editor;
		// Base conditions go first because addCompositeConditions fetches operation conditions
		// through getCondition, and that lookup would otherwise run before those names are
		// registered.
		addBaseConditions();
		addCompositeConditions();
		AddEntryWizardStepSelectOperation selectOperation = new AddEntryWizardStepSelectOperation(mState, mEditor);
		// Leaving the first step depends only on an Operation value being present; later steps
		// branch on which operation it is.
		selectOperation.exitConditionNames().add(operationAvailable);
		AddEntryWizardStepSelectProvider selectProvider = new AddEntryWizardStepSelectProvider(mState);
		// providerNeeded covers every operation here except certificate import, so that path never
		// shows this step.
		selectProvider.entryConditionNames().add(providerNeeded);
		selectProvider.exitConditionNames().add(providerAvailable);
		AddEntryWizardStepSelectKeyPairKind selectKeyPairKind = new AddEntryWizardStepSelectKeyPairKind(mState);
		selectKeyPairKind.entryConditionNames().add(operationGenerateKeyPair);
		selectKeyPairKind.exitConditionNames().add(keyPairKindAvailable);
		AddEntryWizardStepSelectSecretKeyKind selectSecretKeyKind = new AddEntryWizardStepSelectSecretKeyKind(mState);
		selectSecretKeyKind.entryConditionNames().add(operationGenerateSecretKey);
		selectSecretKeyKind.exitConditionNames().add(secretKeyKindAvailable);
		AddEntryWizardStepImportKey importKey = new AddEntryWizardStepImportKey(mState);
		importKey.entryConditionNames().add(operationImportKey);
		importKey.exitConditionNames().add(keyAvailable);
		AddEntryWizardStepImportKeyCertificate importKeyCertificate = new AddEntryWizardStepImportKeyCertificate(mState);
		// Two entry conditions: the operation must be key import, and keyCertificateNeeded must
		// hold, which happens only once key info is in state and reports a private key; a key that
		// is not private skips this step.
		importKeyCertificate.entryConditionNames().add(operationImportKey);
		importKeyCertificate.entryConditionNames().add(keyCertificateNeeded);
		importKeyCertificate.exitConditionNames().add(certificateAvailable);
		AddEntryWizardStepImportCertificate importCertificate = new AddEntryWizardStepImportCertificate(mState);
		importCertificate.entryConditionNames().add(operationImportCertificate);
		importCertificate.exitConditionNames().add(certificateAvailable);
		AddEntryWizardStepImportCertificateRequest importCertificateRequest = new AddEntryWizardStepImportCertificateRequest(mState);
		// Only the issue-certificate operation starts by importing a certificate request, which
		// both confirmCertificateRequest and issueCertificate then depend on.
		importCertificateRequest.entryConditionNames().add(operationIssueCertificate);
		importCertificateRequest.exitConditionNames().add(certificateRequestAvailable);
		AddEntryWizardStepConfirmCertificate confirmCertificate = new AddEntryWizardStepConfirmCertificate(mState, mEditor);
		confirmCertificate.entryConditionNames().add(operationImportCertificate);
		confirmCertificate.entryConditionNames().add(certificateAvailable);
		// Leaving requires Confirmation to equal Boolean.TRUE, whereas confirmCertificateRequest
		// below exits as soon as any Confirmation value is present, FALSE included.
		confirmCertificate.exitConditionNames().add(confirmed);
		AddEntryWizardStepConfirmCertificateRequest confirmCertificateRequest = new AddEntryWizardStepConfirmCertificateRequest(mState);
		confirmCertificateRequest.entryConditionNames().add(certificateRequestAvailable);
		confirmCertificateRequest.exitConditionNames().add(confirmationAvailable);
		AddEntryWizardStepSelectKeyPairKeySize selectKeyPairKeySize = new AddEntryWizardStepSelectKeyPairKeySize(mState);
		// Both key-size steps exit on the same KeySize condition; which one runs depends on
		// whether a key-pair kind or a secret-key kind is in state.
		selectKeyPairKeySize.entryConditionNames().add(keyPairKindAvailable);
		selectKeyPairKeySize.exitConditionNames().add(keySizeAvailable);
		AddEntryWizardStepSelectSecretKeyKeySize selectSecretKeyKeySize = new AddEntryWizardStepSelectSecretKeyKeySize(mState);
		selectSecretKeyKeySize.entryConditionNames().add(secretKeyKindAvailable);
		selectSecretKeyKeySize.exitConditionNames().add(keySizeAvailable);
		AddEntryWizardStepEnterDistinguishedName enterDistinguishedName = new AddEntryWizardStepEnterDistinguishedName(mState);
		// Pairing "not yet available" with "needed" confines the step to operations that need a
		// distinguished name, and skips it once a DistinguishedName value exists.
		enterDistinguishedName.entryConditionNames().add(distinguishedNameUnavailable);
		enterDistinguishedName.entryConditionNames().add(distinguishedNameNeeded);
		enterDistinguishedName.exitConditionNames().add(distinguishedNameAvailable);
		AddEntryWizardStepEnterAlternativeName enterAlternativeName = new AddEntryWizardStepEnterAlternativeName(mState);
		// Entered only when DesireAlternativeName is Boolean.TRUE and no AlternativeName value is
		// stored yet.
		enterAlternativeName.entryConditionNames().add(alternativeNameUnavailable);
		enterAlternativeName.entryConditionNames().add(alternativeNameNeeded);
		enterAlternativeName.exitConditionNames().add(alternativeNameAvailable);
		AddEntryWizardStepEnterValidity enterValidity = new AddEntryWizardStepEnterValidity(mState, mEditor);
		// validityNeeded holds for key-pair generation and certificate issuing only.
		enterValidity.entryConditionNames().add(validityNeeded);
		enterValidity.exitConditionNames().add(validityAvailable);
		AddEntryWizardStepEnterChallengePassword enterChallengePassword = new AddEntryWizardStepEnterChallengePassword(mState, mEditor);
		// Entered only for REQUEST_CERTIFICATE and, like confirmCertificate, left only when
		// Confirmation is Boolean.TRUE.
		enterChallengePassword.entryConditionNames().add(challengePasswordAllowed);
		enterChallengePassword.exitConditionNames().add(confirmed);
		AddEntryWizardStepEnterAlias enterAlias = new AddEntryWizardStepEnterAlias(mState, mEditor);
		enterAlias.entryConditionNames().add(aliasNeeded);
		// Needed for key-pair and secret-key generation, key import and certificate import, and
		// skipped once an Alias value is present.
		enterAlias.entryConditionNames().add(aliasUnavailable);
		enterAlias.exitConditionNames().add(aliasAvailable);
		AddEntryWizardStepEnterCertificateProfile enterCertificateProfile = new AddEntryWizardStepEnterCertificateProfile(mState, mEditor);
		// caSettingsNeeded holds only for certificate issuing; the step's exit tests the
		// CertificateProfile state key.
		enterCertificateProfile.entryConditionNames().add(caSettingsNeeded);
		enterCertificateProfile.exitConditionNames().add(caSettingsAvailable);
		AddEntryWizardStepAddKeyPair addKeyPair = new AddEntryWizardStepAddKeyPair(mState, mEditor);
		// No operation condition gates this step; it depends instead on every value it uses being
		// present: kind, size, validity, distinguished name, alias and provider.
		addKeyPair.entryConditionNames().add(keyPairKindAvailable);
		addKeyPair.entryConditionNames().add(keySizeAvailable);
		addKeyPair.entryConditionNames().add(validityAvailable);
		addKeyPair.entryConditionNames().add(distinguishedNameAvailable);
		addKeyPair.entryConditionNames().add(aliasAvailable);
		addKeyPair.entryConditionNames().add(providerAvailable);
		AddEntryWizardStepAddSecretKey addSecretKey = new AddEntryWizardStepAddSecretKey(mState, mEditor);
		// Unlike addKeyPair, this needs neither a validity nor a distinguished name.
		addSecretKey.entryConditionNames().add(secretKeyKindAvailable);
		addSecretKey.entryConditionNames().add(keySizeAvailable);
		addSecretKey.entryConditionNames().add(aliasAvailable);
		addSecretKey.entryConditionNames().add(providerAvailable);
		AddEntryWizardStepAddImportedKey addImportedKey = new AddEntryWizardStepAddImportedKey(mState, mEditor);
		// Requires the import-key operation as well as a Key value and an alias; an imported
		// certificate is not an entry condition here.
		addImportedKey.entryConditionNames().add(operationImportKey);
		addImportedKey.entryConditionNames().add(keyAvailable);
		addImportedKey.entryConditionNames().add(aliasAvailable);
		AddEntryWizardStepAddCertificate addCertificate = new AddEntryWizardStepAddCertificate(mState, mEditor);
		// Besides a certificate and an alias, this waits for an AddCertificateMode value in state.
		addCertificate.entryConditionNames().add(certificateAvailable);
		addCertificate.entryConditionNames().add(addCertificateModeAvailable);
		addCertificate.entryConditionNames().add(aliasAvailable);
		AddEntryWizardStepGenerateCertificateRequest generateCertificateRequest = new AddEntryWizardStepGenerateCertificateRequest(mState, mEditor);
		generateCertificateRequest.entryConditionNames().add(operationRequestCertificate);
		generateCertificateRequest.entryConditionNames().add(distinguishedNameAvailable);
		// The exit pairs a step-current check on GenerateCertificateRequest with Exported equal to
		// Boolean.TRUE.
		generateCertificateRequest.exitConditionNames().add(atGenerateCertificateRequest);
		generateCertificateRequest.exitConditionNames().add(exported);
		AddEntryWizardStepIssueCertificate issueCertificate = new AddEntryWizardStepIssueCertificate(mState, mEditor);
		// Combines values from four earlier steps: the imported request, validity, distinguished
		// name and CA certificate profile, all under the issue operation.
		issueCertificate.entryConditionNames().add(operationIssueCertificate);
		issueCertificate.entryConditionNames().add(certificateRequestAvailable);
		issueCertificate.entryConditionNames().add(validityAvailable);
		issueCertificate.entryConditionNames().add(distinguishedNameAvailable);
		issueCertificate.entryConditionNames().add(caSettingsAvailable);
		issueCertificate.exitConditionNames().add(atIssueCertificate);
		issueCertificate.exitConditionNames().add(exported);
		// Registration runs from operation choice, through selection, import, confirmation and
		// data-entry steps, to the six steps that add, generate or issue, whose entry conditions
		// collect values gathered earlier.
		addStep(selectOperation);
		addStep(selectProvider);
		addStep(selectKeyPairKind);
		addStep(selectSecretKeyKind);
		addStep(importKey);
		addStep(importKeyCertificate);
		addStep(importCertificate);
		addStep(importCertificateRequest);
		addStep(confirmCertificate);
		addStep(confirmCertificateRequest);
		addStep(selectKeyPairKeySize);
		addStep(selectSecretKeyKeySize);
		addStep(enterDistinguishedName);
		addStep(enterAlternativeName);
		addStep(enterValidity);
		addStep(enterChallengePassword);
		addStep(enterAlias);
		addStep(enterCertificateProfile);
		addStep(addKeyPair);
		addStep(addSecretKey);
		addStep(addImportedKey);
		addStep(addCertificate);
		addStep(generateCertificateRequest);
		addStep(issueCertificate);
	}

	/*---PUBLIC PROPERTIES-------------------------------------------------------------------------------------------*/
	public final AddEntryWizardState getState() {
		// Returns the same instance passed to the constructor and shared with all steps, typed as
		// AddEntryWizardState rather than the generic map.
		return mState;
	}

	/*---HELPER METHODS----------------------------------------------------------------------------------------------*/
	private void addBaseConditions() {
		// Each availability condition takes an array of state keys; every one here checks a single
		// key.
		addCondition(new WorkflowConditionObjectAvailable(operationAvailable, new String[]{"Operation"}));
		addCondition(new WorkflowConditionObjectAvailable(keyPairKindAvailable, new String[]{"KeyPairKind"}));
		addCondition(new WorkflowConditionObjectAvailable(secretKeyKindAvailable, new String[]{"SecretKeyKind"}));
		addCondition(new WorkflowConditionObjectAvailable(aliasAvailable, new String[]{"Alias"}));
		// not() wraps the Alias.Available condition already registered, so that one must be added
		// first; Alias.Unavailable then holds while no Alias value is present.
		addCondition(WorkflowConditionObjectLogic.not(aliasUnavailable, getCondition(aliasAvailable)));
		addCondition(new WorkflowConditionObjectAvailable(keyAvailable, new String[]{"Key"}));
		addCondition(new WorkflowConditionObjectAvailable(keySizeAvailable, new String[]{"KeySize"}));
		addCondition(new WorkflowConditionObjectAvailable(certificateAvailable, new String[]{"Certificate"}));
		addCondition(new WorkflowConditionObjectAvailable(addCertificateModeAvailable, new String[]{"AddCertificateMode"}));
		addCondition(new WorkflowConditionObjectAvailable(certificateRequestAvailable, new String[]{"CertificateRequest"}));
		addCondition(new WorkflowConditionObjectAvailable(confirmationAvailable, new String[]{"Confirmation"}));
		// Equality against Boolean.TRUE: a Confirmation of FALSE satisfies confirmationAvailable
		// but not confirmed.
		addCondition(new WorkflowConditionObjectEqual(confirmed, "Confirmation", Boolean.TRUE));
		addCondition(new WorkflowConditionObjectEqual(exported, "Exported", Boolean.TRUE));
		addCondition(new WorkflowConditionObjectAvailable(providerAvailable, new String[]{"Provider"}));
		addCondition(new WorkflowConditionObjectAvailable(distinguishedNameAvailable, new String[]{"DistinguishedName"}));
		addCondition(WorkflowConditionObjectLogic.not(distinguishedNameUnavailable, getCondition(distinguishedNameAvailable)));
		addCondition(new WorkflowConditionObjectAvailable(alternativeNameAvailable, new String[]{"AlternativeName"}));
		addCondition(WorkflowConditionObjectLogic.not(alternativeNameUnavailable, getCondition(alternativeNameAvailable)));
		// Unlike the other needed conditions, this one depends on a user-set flag rather than on
		// the operation.
		addCondition(new WorkflowConditionObjectEqual(alternativeNameNeeded, "DesireAlternativeName", Boolean.TRUE));
		addCondition(new WorkflowConditionObjectAvailable(validityAvailable, new String[]{"Validity"}));
		addCondition(new WorkflowConditionObjectAvailable(caSettingsAvailable, new String[]{"CertificateProfile"}));
		// All six compare the same Operation value against different WizardOperation constants, so
		// at most one of them holds at a time.
		addCondition(new WorkflowConditionObjectEqual(operationGenerateKeyPair, "Operation", WizardOperation.NEW_KEY_PAIR));
		addCondition(new WorkflowConditionObjectEqual(operationGenerateSecretKey, "Operation", WizardOperation.NEW_SECRET_KEY));
		addCondition(new WorkflowConditionObjectEqual(operationImportKey, "Operation", WizardOperation.IMPORT_KEY));
		addCondition(new WorkflowConditionObjectEqual(operationImportCertificate, "Operation", WizardOperation.IMPORT_CERTIFICATE));
		addCondition(new WorkflowConditionObjectEqual(operationRequestCertificate, "Operation", WizardOperation.REQUEST_CERTIFICATE));
		addCondition(new WorkflowConditionObjectEqual(operationIssueCertificate, "Operation", WizardOperation.ISSUE_CERTIFICATE));
		// Each holds while the current step matches the literal name it is given.
		addCondition(new WorkflowConditionObjectStepCurrent(atGenerateCertificateRequest, "GenerateCertificateRequest"));
		addCondition(new WorkflowConditionObjectStepCurrent(atIssueCertificate, "IssueCertificate"));
		// A custom condition for the imported-key path, written inline because it reads typed key
		// info rather than a single map value.
		addCondition(new WorkflowConditionBase<Map<String, Object>, AddEntryWizardStepBase>(keyCertificateNeeded) {
			private static final long serialVersionUID = -4228295946265251141L;

			@Override
			public boolean isFulfilled(WorkflowState<Map<String, Object>, AddEntryWizardStepBase> state) {
				boolean result = false;
				// The cast assumes the state passed in is an AddEntryWizardState; any other
				// WorkflowState implementation raises ClassCastException here.
				KeyStoreKeyInfo keyInfo = ((AddEntryWizardState)state).getKeyInfo();

				// Without key info in state, for example before a key is imported, the condition
				// stays false.
				if (keyInfo != null) {
					result = keyInfo.isPrivateKey();
				}
				return result;
			}
		});
	}

	/*---HELPER METHODS----------------------------------------------------------------------------------------------*/
	private void addCompositeConditions() {
		// Each composite ORs operation conditions, so it holds when the chosen operation is any of
		// those listed. Trace for IMPORT_CERTIFICATE: aliasNeeded holds, while providerNeeded,
		// distinguishedNameNeeded and validityNeeded do not, so among the data steps only alias
		// entry applies.
		addCondition(WorkflowConditionObjectLogic.or(aliasNeeded, new WorkflowCondition[]{
				getCondition(operationGenerateKeyPair),
				getCondition(operationGenerateSecretKey),
				getCondition(operationImportKey),
				getCondition(operationImportCertificate)}));
		// Every operation except IMPORT_CERTIFICATE needs a provider.
		addCondition(WorkflowConditionObjectLogic.or(providerNeeded, new WorkflowCondition[]{
				getCondition(operationGenerateKeyPair),
				getCondition(operationGenerateSecretKey),
				getCondition(operationImportKey),
				getCondition(operationRequestCertificate),
				getCondition(operationIssueCertificate)}));
		// Key-pair generation, certificate requests and issuing need a distinguished name; secret
		// keys and imports do not.
		addCondition(WorkflowConditionObjectLogic.or(distinguishedNameNeeded, new WorkflowCondition[]{
				getCondition(operationGenerateKeyPair),
				getCondition(operationRequestCertificate),
				getCondition(operationIssueCertificate)}));
		addCondition(WorkflowConditionObjectLogic.or(validityNeeded, new WorkflowCondition[]{
				getCondition(operationGenerateKeyPair),
				getCondition(operationIssueCertificate)}));
		// A one-element OR that holds only for REQUEST_CERTIFICATE, built in the same composite
		// form as the others.
		addCondition(WorkflowConditionObjectLogic.or(challengePasswordAllowed, new WorkflowCondition[]{
				getCondition(operationRequestCertificate)}));
		// Likewise holds only for ISSUE_CERTIFICATE.
		addCondition(WorkflowConditionObjectLogic.or(caSettingsNeeded, new WorkflowCondition[]{
				getCondition(operationIssueCertificate)}));
	}
}
