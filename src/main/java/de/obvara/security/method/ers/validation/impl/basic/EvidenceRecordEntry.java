/*
 * Holds the evidence record given at construction and returns it unchanged; the constructor does
 * not check it for null.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;

/**
 * Plain {@link IEvidenceRecordEntry}.
 */
public class EvidenceRecordEntry implements IEvidenceRecordEntry {

	private final EvidenceRecord evidenceRecord;

	public EvidenceRecordEntry(EvidenceRecord evidenceRecord) {
		super();
		this.evidenceRecord = evidenceRecord;
	}

	@Override
	public EvidenceRecord getEvidenceRecord() {
		return evidenceRecord;
	}

}
