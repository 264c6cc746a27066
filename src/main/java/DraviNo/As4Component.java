/*
 * Keeps the AS4 settings as text in a map keyed by setting name. Each setter overwrites its entry,
 * and config reads the entry back. The constructor keeps neither argument, so this class calls
 * nothing on the listener.
 */
package DraviNo;

import java.util.HashMap;
import java.util.Map;

/** The AS4 settings: each setter stores its value under the setting's name, config(name) reads it back. */
class As4Component {

	public boolean loadingDefaults;
	private final Map<String, String> settings = new HashMap<>();

	/** The callback and owner are those of the config that holds this component; no setting reports back. */
	As4Component(As4Listener callback, Object owner) {
	}

	/**
	 * Throws ComponentException with code 0 for a name that was never set. A string setter given
	 * null stores null, which also reads as unset here and throws.
	 */
	String config(String name) {
		String value = settings.get(name);
		if (value == null) {
			throw new ComponentException("Unknown configuration setting: " + name);
		}
		return value;
	}

	/**
	 * Stored as "true" or "false" through String.valueOf.
	 */
	void setCompressionEnabled(boolean v) {
		settings.put("CompressionEnabled", String.valueOf(v));
	}

	/**
	 * An int is stored as decimal text, so 2 reads back from config("ReceiptType") as "2".
	 */
	void setReceiptType(int v) {
		settings.put("ReceiptType", String.valueOf(v));
	}

	void setSignatureType(int v) {
		settings.put("SignatureType", String.valueOf(v));
	}

	void setAgreementRef(String v) {
		settings.put("AgreementRef", v);
	}

	void setConversationId(String v) {
		settings.put("ConversationId", v);
	}

	void setMessageId(String v) {
		settings.put("MessageId", v);
	}

	void setEncryptionAlgorithm(String v) {
		settings.put("EncryptionAlgorithm", v);
	}

	void setFromId(String v) {
		settings.put("FromId", v);
	}

	void setFromRole(String v) {
		settings.put("FromRole", v);
	}

	void setToId(String v) {
		settings.put("ToId", v);
	}

	void setRefToMessageId(String v) {
		settings.put("RefToMessageId", v);
	}

	void setToRole(String v) {
		settings.put("ToRole", v);
	}

	void setService(String v) {
		settings.put("Service", v);
	}

	void setAction(String v) {
		settings.put("Action", v);
	}

	void setServiceType(String v) {
		settings.put("ServiceType", v);
	}

	void setSignatureHashAlgorithm(String v) {
		settings.put("SignatureHashAlgorithm", v);
	}
}
