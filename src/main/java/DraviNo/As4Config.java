package DraviNo;

/**
 * The Class As4Config.
 */
public class As4Config implements As4Listener{
	
	/** The delegate. */
	private As4Component delegate = null;
	
	/** The listener. */
	private As4Listener listener = null;
	
	/**
	 * Instantiates a new as4 config without a listener.
	 */
	public As4Config() {
		this(null);
	}
	
	/**
	 * Instantiates a new as4 config.
	 *
	 * @param le the listener
	 */
	public As4Config(As4Listener le) {
		this(le,null);
	}
	
	/**
	 * Instantiates a new as4 config.
	 *
	 * @param l the listener
	 * @param c the owner object, this instance when null
	 */
	public As4Config(As4Listener l, Object c) {
		listener = l;
		try {
			// The owner passed to the component is this config when none is given.
			delegate = new As4Component(this,(c==null?this:c));
			// loadingDefaults stays set while the defaults are applied, so the component can tell
			// default values from user settings.
			delegate.loadingDefaults = true;
			//AS4
			delegate.setCompressionEnabled(false);
			delegate.setAgreementRef("");
			delegate.setConversationId("");
			delegate.setMessageId("");
			delegate.setEncryptionAlgorithm("AES128GCM");
			delegate.setFromId("");
			delegate.setFromRole("");
			delegate.setToId("");
			delegate.setReceiptType(0);
			delegate.setSignatureType(0);
			delegate.setRefToMessageId("");
			delegate.setToRole("");
			delegate.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			delegate.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			delegate.setServiceType("");
			delegate.setSignatureHashAlgorithm("sha-256");
		} catch (ComponentException e){
			//should not happen
		}
		// Reset outside the try so that it happens even if a setter throws; if the constructor
		// itself throws, delegate is null and this line fails.
		delegate.loadingDefaults = false;
	}

	/**
	 * Gets the property.
	 *
	 * @param propName the prop name
	 * @return the property
	 */
	public String getProperty(String propName) {
		try {
			return delegate.config(propName);
		} catch (ComponentException e) {
			// The checked exception is wrapped so that callers need no throws clause.
			throw new ConfigException(e);
		}
	}
	 
	@Override
 	public void notifyIntValue(int index, java.lang.String value) {
 		// All notify callbacks do nothing when no listener was given.
 		if(listener != null) {
 			listener.notifyIntValue(index, value);
 		}
 	}

	@Override
	public void notifyStringValue(java.lang.String propName, java.lang.String value) {
		if(listener != null) {
 			listener.notifyStringValue(propName, value);
 		}
 	}

	@Override
 	public void notifyFourStrings(java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4) {
 		if (listener != null) {
 			listener.notifyFourStrings(a1, a2, a3, a4);
 		}
 	}
 	
	@Override
 	public void notifyBinary(String a1, String a2, String a3, byte[] b) {
 		if (listener != null) {
 			listener.notifyBinary(a1, a2, a3, b);
 		}
 	}
 	
	@Override
 	public void notifyBooleanArray(String a1, String[] a2, String a3, boolean[] a4) {
 		if (listener != null) {
 			listener.notifyBooleanArray(a1, a2, a3, a4);
 		}
 	}

}
