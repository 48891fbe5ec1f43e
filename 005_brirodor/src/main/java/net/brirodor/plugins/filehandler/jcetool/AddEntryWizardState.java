package net.brirodor.plugins.filehandler.jcetool;

import javax.security.auth.x500.X500Principal;

import net.brirodor.modules.workflow.WorkflowStateImplObjectMap;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.KeyStoreKeyInfo;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Password;
import net.brirodor.util.TimeInterval;

/**
 * Shared state of the add-entry wizard; every value lives in the inherited object map under one of
 * the OBJECT_NAME_* keys below, so steps exchange data only through these accessors.
 */
public final class AddEntryWizardState extends WorkflowStateImplObjectMap<AddEntryWizardStepBase> {
	private static final long serialVersionUID = 2701825749114874679L;
	
	/**
	 * The key strings name the map slots; two constants with the same string would make their
	 * getters read and overwrite one slot, and a getter's cast would then fail with
	 * ClassCastException.
	 */
	public static final String OBJECT_NAME_KEYSTORE_TYPE = "KeyStoreType";
	public static final String OBJECT_NAME_START_ENTRY = "StartEntry";
	public static final String OBJECT_NAME_OPERATION = "Operation";
	public static final String OBJECT_NAME_KEY_PAIR_KIND = "KeyPairKind";
	public static final String OBJECT_NAME_SECRET_KEY_KIND = "SecretKeyKind";
	public static final String OBJECT_NAME_ALIAS = "Alias";
	public static final String OBJECT_NAME_KEY = "Key";
	public static final String OBJECT_NAME_KEY_SIZE = "KeySize";
	public static final String OBJECT_NAME_CERTIFICATE = "Certificate";
	public static final String OBJECT_NAME_ADD_CERTIFICATE_MODE = "AddCertificateMode";
	public static final String OBJECT_NAME_CERTIFICATE_REQUEST = "CertificateRequest";
	public static final String OBJECT_NAME_CONFIRMATION = "Confirmation";
	public static final String OBJECT_NAME_EXPORTED = "Exported";
	public static final String OBJECT_NAME_PASSWORD = "Password";
	public static final String OBJECT_NAME_PROVIDER = "Provider";
	public static final String OBJECT_NAME_DISTINGUISHED_NAME = "DistinguishedName";
	public static final String OBJECT_NAME_SUGGESTED_DISTINGUISHED_NAME = "SuggestedDistinguishedName";
	public static final String OBJECT_NAME_VALIDITY = "Validity";
	public static final String OBJECT_NAME_CERTIFICATE_PROFILE = "CertificateProfile";
	public static final String OBJECT_NAME_DESIRE_ALTERNATIVE_NAME = "DesireAlternativeName";
	public static final String OBJECT_NAME_ALTERNATIVE_NAME = "AlternativeName";
	public static final String OBJECT_NAME_ALTERNATIVE_NAME_CRITICAL = "AlternativeNameCritical";
	public static final String OBJECT_NAME_SUGGESTED_ALTERNATIVE_NAME = "SuggestedAlternativeName";
	
	/**
	 * The keystore type and start entry are fixed here; their setters are private, so no step can
	 * change them later.
	 */
	public AddEntryWizardState(String keyStoreType, KeyStoreEntryInfo startEntry) {
		
		setKeyStoreType(keyStoreType);
		setStartEntry(startEntry);
		
	}
	
	/**
	 * Get the keystore type.
	 * 
	 * @return the keystore type.
	 */
	public final String getKeyStoreType() {
		
		// Each getter casts the stored object, so a value put into the map under this key by any
		// other means must have the matching type or the cast throws ClassCastException.
		return (String)getObject(OBJECT_NAME_KEYSTORE_TYPE);
		
	}
	
	/**
	 * Private so that the keystore type can only be set once, by the constructor.
	 */
	private void setKeyStoreType(String keyStoreType) {
		
		setObject(OBJECT_NAME_KEYSTORE_TYPE, keyStoreType);
		
	}
	
	/**
	 * Get the keystore entry that the wizard was started with.
	 * 
	 * @return the start entry or <code>null</code>.
	 */
	public final KeyStoreEntryInfo getStartEntry() {
		
		return (KeyStoreEntryInfo)getObject(OBJECT_NAME_START_ENTRY);
		
	}
	
	/**
	 * Private for the same reason as setKeyStoreType; a null start entry is accepted and stored.
	 */
	private void setStartEntry(KeyStoreEntryInfo startEntry) {
		
		setObject(OBJECT_NAME_START_ENTRY, startEntry);
		
	}
	
	/**
	 * Get the operation that the user selected in the wizard.
	 * 
	 * @return the operation or <code>null</code>.
	 */
	public final WizardOperation getOperation() {
		
		return (WizardOperation)getObject(OBJECT_NAME_OPERATION);
		
	}
	
	/**
	 * Set the operation.
	 * 
	 * @param operation the operation (or <code>null</code>).
	 */
	public final void setOperation(WizardOperation operation) {
		
		setObject(OBJECT_NAME_OPERATION, operation);
		
	}
	
	/**
	 * Get the kind of key pair.
	 * 
	 * @return the key pair kind or <code>null</code>.
	 */
	public final AddKeyPairKind getKeyPairKind() {
		
		return (AddKeyPairKind)getObject(OBJECT_NAME_KEY_PAIR_KIND);
		
	}
	
	/**
	 * Set the kind of key pair that the user selected.
	 * 
	 * @see #getKeyPairKind()
	 * 
	 * @param keyPairKind the key pair kind or <code>null</code>.
	 */
	public final void setKeyPairKind(AddKeyPairKind keyPairKind) {
		
		setObject(OBJECT_NAME_KEY_PAIR_KIND, keyPairKind);
		
	}
	
	/**
	 * Get the kind of secret key.
	 * 
	 * @return the secret key kind or <code>null</code>.
	 */
	public final AddSecretKeyKind getSecretKeyKind() {
		
		return (AddSecretKeyKind)getObject(OBJECT_NAME_SECRET_KEY_KIND);
		
	}
	
	/**
	 * Set the kind of secret key that the user selected.
	 * 
	 * @see #getSecretKeyKind()
	 * 
	 * @param secretKeyKind the secret key kind or <code>null</code>.
	 */
	public final void setSecretKeyKind(AddSecretKeyKind secretKeyKind) {
		
		setObject(OBJECT_NAME_SECRET_KEY_KIND, secretKeyKind);
		
	}
	
	/**
	 * Get the key size (bits) when generating a secret key or key pair.
	 * 
	 * @return the key size or <code>null</code>.
	 */
	public final Integer getKeySize() {
		
		// Returns Integer, not int; callers that unbox it (such as the secret key step) throw
		// NullPointerException if no key size was set.
		return (Integer)getObject(OBJECT_NAME_KEY_SIZE);
		
	}
	
	/**
	 * Set the key size (bits) when generating a secret key or key pair.
	 * 
	 * @see #getKeySize()
	 * 
	 * @param keySize the key size or <code>null</code>.
	 */
	public final void setKeySize(Integer keySize) {
		
		setObject(OBJECT_NAME_KEY_SIZE, keySize);
		
	}
	
	/**
	 * Get the alias for the new keystore entry.
	 * 
	 * @return the new alias or <code>null</code>.
	 */
	public final String getAlias() {
		
		return (String)getObject(OBJECT_NAME_ALIAS);
		
	}
	
	/**
	 * Set the alias for the new keystore entry.
	 * 
	 * @see #getAlias()
	 * 
	 * @param alias alias or <code>null</code>.
	 */
	public final void setAlias(String alias) {
		
		setObject(OBJECT_NAME_ALIAS, alias);
		
	}
	
	/**
	 * Get the added key.
	 * 
	 * @return the key or <code>null</code>.
	 */
	public final KeyStoreKeyInfo getKeyInfo() {
		
		return (KeyStoreKeyInfo)getObject(OBJECT_NAME_KEY);
		
	}
	
	/**
	 * Set the added key.
	 * 
	 * @see #getKeyInfo()
	 * 
	 * @param keyInfo the key or <code>null</code>.
	 */
	public final void setKeyInfo(KeyStoreKeyInfo keyInfo) {
		
		setObject(OBJECT_NAME_KEY, keyInfo);
		
	}
	
	/**
	 * Get the certificate.
	 * 
	 * @return the certificate or <code>null</code>.
	 */
	public final KeyStoreCertInfo getCertInfo() {
		
		return (KeyStoreCertInfo)getObject(OBJECT_NAME_CERTIFICATE);
		
	}
	
	/**
	 * Set the certificate.
	 * 
	 * @see #getCertInfo()
	 * 
	 * @param certInfo cert or <code>null</code>.
	 */
	public final void setCertInfo(KeyStoreCertInfo certInfo) {
		
		setObject(OBJECT_NAME_CERTIFICATE, certInfo);
		
	}
	
	/**
	 * Get the mode for adding the certificate.
	 * The <tt>addCertificateMode</tt> is determined from the keystore.
	 * 
	 * @return the add cert mode or <code>null</code>.
	 */
	public final AddCertificateMode getAddCertificateMode() {
		
		// Only read as a non-null value by the add-certificate step, whose switch would throw
		// NullPointerException if the confirm step never set a mode.
		return (AddCertificateMode)getObject(OBJECT_NAME_ADD_CERTIFICATE_MODE);
		
	}
	
	/**
	 * Set by the confirm-certificate step from what it finds in the keystore; the add-certificate
	 * step branches on this value.
	 */
	public final void setAddCertificateMode(AddCertificateMode addCertificateMode) {
		
		setObject(OBJECT_NAME_ADD_CERTIFICATE_MODE, addCertificateMode);
		
	}
	
	/**
	 * Get the certificate request.
	 * 
	 * @return the certificate request or <code>null</code>.
	 */
	public final PKCS10CertificateRequest getCertificateRequest() {
		
		return (PKCS10CertificateRequest)getObject(OBJECT_NAME_CERTIFICATE_REQUEST);
		
	}
	
	/**
	 * Set the certificate request.
	 * 
	 * @see #getCertificateRequest()
	 * 
	 * @param certificateRequest the certificate request or <code>null</code>.
	 */
	public final void setCertificateRequest(PKCS10CertificateRequest certificateRequest) {
		
		setObject(OBJECT_NAME_CERTIFICATE_REQUEST, certificateRequest);
		
	}
	
	/**
	 * Get the flag if the user has confirmed.
	 * 
	 * @return the confirmation flag or <code>null</code>.
	 */
	public final Boolean getConfirmation() {
		
		return (Boolean)getObject(OBJECT_NAME_CONFIRMATION);
		
	}
	
	/**
	 * Set the confirmation.
	 * 
	 * @see #getConfirmation()
	 * 
	 * @param confirmation flag to set or <code>null</code>.
	 */
	public final void setConfirmation(Boolean confirmation) {
		
		setObject(OBJECT_NAME_CONFIRMATION, confirmation);
		
	}
	
	/**
	 * Get the flag which determines if the key should be exported.
	 * @return export key flag or <code>null</code>.
	 */
	public final Boolean getExported() {
		
		return (Boolean)getObject(OBJECT_NAME_EXPORTED);
		
	}
	
	/**
	 * Set the export key flag.
	 * 
	 * @see #getExported
	 * 
	 * @param exported export flag or <code>null</code>.
	 */
	public final void setExported(Boolean exported) {
		
		setObject(OBJECT_NAME_EXPORTED, exported);
		
	}
	
	/**
	 * Get the password.
	 * 
	 * @return the password or <code>null</code>.
	 */
	public final Password getPassword() {
		
		return (Password)getObject(OBJECT_NAME_PASSWORD);
		
	}
	
	/**
	 * Set the password.
	 * 
	 * @see #getPassword
	 * 
	 * @param password the password or <code>null</code>.
	 */
	public final void setPassword(Password password) {
		
		setObject(OBJECT_NAME_PASSWORD, password);
		
	}
	
	/**
	 * Get the provider.
	 * 
	 * @return the provider or <code>null</code>.
	 */
	public final String getProvider() {
		
		return (String)getObject(OBJECT_NAME_PROVIDER);
		
	}
	
	/**
	 * Set the provider.
	 * 
	 * @see #getProvider()
	 * 
	 * @param provider the provider or <code>null</code>.
	 */
	public final void setProvider(String provider) {
		
		setObject(OBJECT_NAME_PROVIDER, provider);
		
	}
	
	/**
	 * Get the distinguished name.
	 * 
	 * @return the distinguished name or <code>null</code>.
	 */
	public final X500Principal getDistinguishedName() {
		
		return (X500Principal)getObject(OBJECT_NAME_DISTINGUISHED_NAME);
		
	}
	
	/**
	 * Set the distinguished name.
	 * 
	 * @see #getDistinguishedName
	 * 
	 * @param distinguishedName the distinguished name or <code>null</code>.
	 */
	public final void setDistinguishedName(X500Principal distinguishedName) {
		
		setObject(OBJECT_NAME_DISTINGUISHED_NAME, distinguishedName);
		
	}
	
	/**
	 * Get the suggested distinguished name.
	 * 
	 * @return the suggested distinguished name or <code>null</code>.
	 */
	public final X500Principal getSuggestedDistinguishedName() {
		
		return (X500Principal)getObject(OBJECT_NAME_SUGGESTED_DISTINGUISHED_NAME);
		
	}
	
	/**
	 * Set the suggested distinguished name.
	 * 
	 * @see #getSuggestedDistinguishedName
	 * 
	 * @param suggestedDistinguishedName the suggested distinguished name or <code>null</code>.
	 */
	public final void setSuggestedDistinguishedName(X500Principal suggestedDistinguishedName) {
		
		setObject(OBJECT_NAME_SUGGESTED_DISTINGUISHED_NAME, suggestedDistinguishedName);
		
	}
	
	/**
	 * Get validity.
	 * 
	 * @return the validity or <code>null</code>.
	 */
	public final TimeInterval getValidity() {
		
		return (TimeInterval)getObject(OBJECT_NAME_VALIDITY);
		
	}
	
	/**
	 * Set the validity.
	 * 
	 * @see #getValidity
	 * 
	 * @param validity the validity or <code>null</code>.
	 */
	public final void setValidity(TimeInterval validity) {
		
		setObject(OBJECT_NAME_VALIDITY, validity);
		
	}
	
	/**
	 * Get the certificate profile to be used for the new certificate.
	 * 
	 * @return the certificate profile or <code>null</code>.
	 */
	public final CertificateProfile getCertificateProfile() {
		
		return (CertificateProfile)getObject(OBJECT_NAME_CERTIFICATE_PROFILE);
		
	}
	
	/**
	 * Set the certificate profile to be used for the new certificate.
	 * 
	 * @see #getCertificateProfile
	 * 
	 * @param certificateProfile the certificate profile or <code>null</code>.
	 */
	public final void setCertificateProfile(CertificateProfile certificateProfile) {
		
		setObject(OBJECT_NAME_CERTIFICATE_PROFILE, certificateProfile);
		
	}
	
	/**
	 * Get the flag whether to desire an alternative name.
	 * 
	 * @return flag indicating whether user desires alternative name (default: false).
	 */
	public final boolean isDesireAlternativeName() {
		
		// Read through the Boolean getter so the null default is handled in one place.
		Boolean result = this.getDesireAlternativeName();
		
		return ((result != null) && result.booleanValue());
		
	}
	
	/**
	 * Get the flag whether to desire an alternative name.
	 * 
	 * @return flag indicating whether user desires alternative name (or <code>null</code> if not set yet).
	 */
	public final Boolean getDesireAlternativeName() {
		
		return (Boolean)getObject(OBJECT_NAME_DESIRE_ALTERNATIVE_NAME);
		
	}
	
	/**
	 * Set the flag whether to desire an alternative name.
	 * 
	 * @see #isDesireAlternativeName()
	 * 
	 * @param desireAlternativeName flag to set or <code>null</code>.
	 */
	public final void setDesireAlternativeName(Boolean desireAlternativeName) {
		
		setObject(OBJECT_NAME_DESIRE_ALTERNATIVE_NAME, desireAlternativeName);
		
	}
	
	/**
	 * Get the alternative name (<code>null</code> if none).
	 * 
	 * @return the alternative name or <code>null</code>.
	 */
	public final AlternativeName getAlternativeName() {
		
		return (AlternativeName)getObject(OBJECT_NAME_ALTERNATIVE_NAME);
		
	}
	
	/**
	 * Set the alternative name.
	 * 
	 * @see #getAlternativeName()
	 * 
	 * @param alternativeName alternative name to set or <code>null</code>.
	 */
	public final void setAlternativeName(AlternativeName alternativeName) {
		
		setObject(OBJECT_NAME_ALTERNATIVE_NAME, alternativeName);
		
	}
	
	/**
	 * Determine whether an existing alternative name is critical.
	 * 
	 * @return flag (if the critical flag is not set, then <i>false</i> is returned).
	 */
	public final boolean isAlternativeNameCritical() {
		
		Boolean result = this.getAlternativeNameCritical();
		
		return ((result != null) && result.booleanValue());
		
	}
	
	/**
	 * Get the flag indicating whether an alternative name is critical (<code>null</code> if not set yet).
	 * 
	 * @return flag whether alternative name is critical (<code>null</code> if not set yet).
	 */
	public final Boolean getAlternativeNameCritical() {
		
		return (Boolean)getObject(OBJECT_NAME_ALTERNATIVE_NAME_CRITICAL);
		
	}
	
	/**
	 * Set the flag whether alternative name is critical.
	 * 
	 * @see #isAlternativeNameCritical()
	 * 
	 * @param alternativeNameCritical alternative name critical flag or <code>null</code>.
	 */
	public final void setAlternativeNameCritical(Boolean alternativeNameCritical) {
		
		setObject(OBJECT_NAME_ALTERNATIVE_NAME_CRITICAL, alternativeNameCritical);
		
	}
	
	/**
	 * Get the suggested alternative name.
	 * 
	 * @return the suggested alternative name or <code>null</code>.
	 */
	public final AlternativeName getSuggestedAlternativeName() {
		
		return (AlternativeName)getObject(OBJECT_NAME_SUGGESTED_ALTERNATIVE_NAME);
		
	}
	
	/**
	 * Set the suggested alternative name.
	 * 
	 * @see #getSuggestedAlternativeName
	 * 
	 * @param suggestedAlternativeName the suggested alternative name or <code>null</code>.
	 */
	public final void setSuggestedAlternativeName(AlternativeName suggestedAlternativeName) {
		
		setObject(OBJECT_NAME_SUGGESTED_ALTERNATIVE_NAME, suggestedAlternativeName);
		
	}
	
}
