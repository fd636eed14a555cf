/*
 * Enumeration of XFile target kinds (file, dir, any), registered with EnumMeta for lookup by id;
 * ANY is the default and is XFile's initial type.
 */
package de.obvara.directorysigner.xfile;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Type of a file target.
 */
public class EnumType extends EnumItem {

	public static final EnumMeta META = EnumItem.getMeta(EnumType.class);

	public static final EnumType FILE = new EnumType("file");
	public static final EnumType DIR = new EnumType("dir");
	public static final EnumType ANY = new EnumType("any");
	static {
		ANY.setDefault();
	}

	public EnumType(String id) {
		super(id);
	}
}
