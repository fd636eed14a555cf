package de.obvara.uls.kernel;

/**
 * The names of the properties of the kernel's components. The components implement it to use the
 * names unqualified.
 */
public interface CPropertyNames {

}
