package de.obvara.uidl.visitor;

/**
 * A visitor that builds the user interface components for a UIDL tree.
 */
public interface IUIDLRenderer extends IUIDLVisitor {

}
