/*
 * Reads, writes and invokes a bean expression reflectively, using the scope itself as the root
 * object so that lookups go through its name resolution. Failures are logged as warnings and
 * swallowed: a failed read yields null, and failed writes or calls do nothing.
 */
package de.obvara.uidl.model;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIDLBeanModel extends UIDLModel {

	private static final Logger Log = LoggerFactory.getLogger(UIDLBeanModel.class);

	private String expression;

	public String getExpression() {
		return expression;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		try {
			return reflectGet(scope, getExpression());
		} catch (FieldException e) {
			Log.warn("can not read {}", getExpression(), e);
			return null;
		}
	}

	/**
	 * Calls the expression as a method with an empty argument list and discards its return value.
	 */
	@Override
	public void perform(UIDLScope scope, IArgs args) {
		try {
			reflectPerform(scope, getExpression());
		} catch (MethodException e) {
			Log.warn("can not perform {}", getExpression(), e);
		}
	}

	/**
	 * These reflect methods are protected and overridable, so a subclass can change how
	 * expressions resolve while keeping the logging and error handling above.
	 */
	protected Object reflectGet(Object root, String expression) throws FieldException {
		return ObjectTools.get(root, expression);
	}

	protected Object reflectPerform(Object root, String expression) throws MethodException {
		return ObjectTools.invokeArgs(root, expression, Args.create());
	}

	protected void reflectSet(Object root, String expression, Object value) throws FieldException {
		ObjectTools.set(root, expression, value);
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		try {
			reflectSet(scope, getExpression(), value);
		} catch (FieldException e) {
			Log.warn("can not write {}", getExpression(), e);
		}
	}

	@Override
	public String toString() {
		return "@" + expression;
	}

}
