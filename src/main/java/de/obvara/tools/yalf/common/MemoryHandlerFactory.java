/*
 * Creates handlers that keep only the newest records, up to a size of 1000 by default. publish
 * appends a record and drops the oldest ones beyond the size. publishTo drains the kept records
 * into another handler. Both methods lock on the deque.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.handler.IHandler;
import de.obvara.tools.yalf.handler.IMemoryHandler;
import de.obvara.tools.yalf.handler.IMemoryHandlerFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Creates handlers keeping the latest records in memory.
 */
public class MemoryHandlerFactory implements IMemoryHandlerFactory {

	protected static class MemoryHandler implements IMemoryHandler {

		private final Deque<LogRecord> records = new ArrayDeque<>();

		private final int size;

		protected MemoryHandler(int size) {
			this.size = size;
		}

		@Override
		public void close() {
			synchronized (records) {
				records.clear();
			}
		}

		@Override
		public void publish(LogRecord record) {
			synchronized (records) {
				records.addLast(record);
				// With size 2, publishing A, B, C leaves B, C; with size 0 or less, every record
				// is dropped at once.
				while (records.size() > size) {
					records.removeFirst();
				}
			}
		}

		@Override
		public void publishTo(IHandler target) {
			List<LogRecord> kept;
			synchronized (records) {
				// The records are copied and cleared under the lock and published to the target
				// outside it, so a slow target doesn't block publishers; records arriving
				// meanwhile wait for the next drain.
				kept = new ArrayList<>(records);
				records.clear();
			}
			// With a null target the kept records are simply discarded.
			if (target != null) {
				for (LogRecord record : kept) {
					target.publish(record);
				}
			}
		}
	}

	/**
	 * The size is read in createHandler, so setSize affects only handlers created afterwards.
	 */
	private int size = 1000;

	@Override
	public IHandler createHandler() {
		return new MemoryHandler(size);
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}
}
