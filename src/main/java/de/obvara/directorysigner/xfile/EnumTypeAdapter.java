/*
 * Converts an xfile's type attribute between its string id and the EnumType item, resolving ids
 * through EnumType.META.
 */
package de.obvara.directorysigner.xfile;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class EnumTypeAdapter extends XmlAdapter<String, EnumType> {

	@Override
	public EnumType unmarshal(String v) throws Exception {
		return (EnumType) EnumType.META.getItem(v);
	}

	@Override
	public String marshal(EnumType v) throws Exception {
		return v.getId();
	}

}
