package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.basic.EvidenceRecord;

/**
 * An evidence record of a signature container.
 */
public interface IEvidenceRecordEntry {

	public EvidenceRecord getEvidenceRecord();

}
