package de.obvara.tools.functor;

import java.lang.invoke.MethodType;

/**
 * The declaration of an argument: its name, type and value. Declarations are kept in a
 * declaration block, an {@link IArgs} that maps each argument name (which may be a dotted path
 * such as "digestSigner.args.device") to its declaration.
 */
public class ArgumentDeclaration {

	/**
	 * Declare the argument name in block as a constant with value, replacing an earlier
	 * declaration of the same name.
	 * 
	 * @param block
	 *            the declaration block
	 * @param name
	 *            the argument name
	 * @param description
	 *            a description, may be null
	 * @param value
	 *            the constant value, may be null
	 * @param type
	 *            the argument type; value must be an instance of it
	 * @return The new declaration
	 * @throws DeclarationException
	 *             if block or name is missing or value does not match type
	 */
	public static ArgumentDeclaration declareConstant(IArgs block, String name, String description, Object value,
			Class<?> type) throws DeclarationException {
		if (block == null) {
			throw new DeclarationException("no declaration block");
		}
		if (name == null || name.isEmpty()) {
			throw new DeclarationException("argument name expected");
		}
		if (value != null && !MethodType.methodType(type).wrap().returnType().isInstance(value)) {
			throw new DeclarationException("value of argument '" + name + "' is not a " + type.getName());
		}
		ArgumentDeclaration declaration = new ArgumentDeclaration(name, description, type, value);
		block.put(name, declaration);
		return declaration;
	}

	private final String name;

	private final String description;

	private final Class<?> type;

	private final Object value;

	protected ArgumentDeclaration(String name, String description, Class<?> type, Object value) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	/**
	 * @return The declared (default) value
	 */
	public Object getValue() {
		return value;
	}

}
