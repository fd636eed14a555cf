package de.obvara.tools.functor.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for declaration blocks (see {@link ArgumentDeclaration}).
 */
public class DeclarationTools {

	/**
	 * The value declared for the argument name in block, as a string. If block does not declare
	 * name, the value of name (a path) in args is used.
	 * 
	 * @return The value as string or null if there is none
	 */
	public static String getDeclarationDefaultValueAsString(IArgs block, String name, IArgs args) {
		Object declaration = block == null ? null : block.get(name);
		Object value;
		if (declaration instanceof ArgumentDeclaration) {
			value = ((ArgumentDeclaration) declaration).getValue();
		} else {
			value = args == null ? null : ArgTools.getPath(args, name);
		}
		return value == null ? null : String.valueOf(value);
	}

}
