package net.brirodor.net.pcap;

import javax.xml.validation.Schema;

import net.brirodor.util.xml.XmlSchemaTool;

/**
 * Holds only the schema namespace and schema access for the XML form of PCAPDumpConfig; it has no
 * instances.
 */
public final class PCAPDump {
	
	// ========================================================================
	// STATIC CONSTANTS
	// ------------------------------------------------------------------------
	
	/**
	 * Constant holding the XML schema namespace of {@code XML} representation
	 * of {@link PCAPDumpConfig} instances.<br/>
	 * Value: {@value}
	 */
	public static final String XML_SCHEMA_NAMESPACE =
			"http://www.brirodor.net/xml/schema/PCAPDump";
	
	// ========================================================================
	// CONSTRUCTION / INITIALIZATION / DESTRUCTION
	// ------------------------------------------------------------------------
	
	private PCAPDump() {
		// not used
	}

	// ========================================================================
	// PUBLIC CLASS METHODS
	// ------------------------------------------------------------------------
	
	public static Schema getSchema() {
		// The first call triggers loading of the holder class, so the schema is loaded once and
		// only when needed, with thread safety provided by class initialization.
		return (SchemaHolder.SCHEMA);
	}
	
	// ========================================================================
	// STATIC INNER CLASSES
	// ------------------------------------------------------------------------
	
	private static Schema loadSchema() {
		// Any failure while loading surfaces when SchemaHolder is first initialised, that is on
		// the first getSchema call.
		return (XmlSchemaTool.loadValidClassSchema(PCAPDump.class));
	}
	
	/** Loads the schema lazily on first access. */
	private static final class SchemaHolder {
		public static final Schema SCHEMA = loadSchema();
	}
	
}
