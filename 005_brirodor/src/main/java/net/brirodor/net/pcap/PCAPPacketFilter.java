package net.brirodor.net.pcap;

import javax.xml.validation.Schema;

import net.brirodor.util.filter.Filter;
import net.brirodor.util.xml.XmlResourceResolver;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * Access to the XML schema of PCAP packet filters.
 */
public final class PCAPPacketFilter {
	//
	// Public Constants
	//
	public static final String NAMESPACE = "http://www.brirodor.net/xml/schema/PCAPPacketFilter";
	//
	// Inner Classes
	//
	private static final class SchemaHolder {
		//
		// Public Constants
		//
		public static final Schema SCHEMA = PCAPPacketFilter.loadSchema();
		//
		// Non Instantiable
		//
		private SchemaHolder() {}
	}
	//
	// Non Instantiable
	//
	private PCAPPacketFilter() {}
	
	
	/**
	 * Access to schema of primitive filters.
	 * 
	 * @return schema according to {@link #NAMESPACE}
	 */
	public static Schema getSchema() {
		// The holder class defers loading the schema until first access; class initialization
		// makes this load happen once and thread-safely.
		return SchemaHolder.SCHEMA;
	}


	/*
	 * Handles the lazy loading of the embedded schema definition.
	 */
	private static Schema loadSchema() {
		// The resolver is given both this class and Filter so that references from this schema to
		// the base filter schema can be resolved.
		return XmlSchemaTool.loadValidClassSchema(PCAPPacketFilter.class,
                                                  new XmlResourceResolver(PCAPPacketFilter.class,
		                                                                  Filter.class));
	}
}
