/*
 * Builds file handlers from settings kept in the factory. createHandler checks that a file name is
 * set and passes the file name, count, append flag and pattern to the nested handler. That handler
 * creates the missing parent directories and wraps java.util.logging's FileHandler, with UTF-8
 * encoding and a PatternFormatter.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;
import de.obvara.tools.yalf.handler.IHandler;

import java.io.File;
import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Creates handlers writing to a file through java.util.logging's FileHandler.
 */
public class FileHandlerFactory implements IFileHandlerFactory {

	protected static class FileHandler implements IFileHandler {

		private final java.util.logging.FileHandler delegate;

		private final String filename;

		protected FileHandler(String filename, int count, boolean append, String pattern) throws IOException {
			this.filename = filename;
			File parent = new File(filename).getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			// JUL treats the name as a pattern where "%" starts a placeholder, so each "%" is
			// doubled to stay literal. Limit 0 means no size limit, and count is raised to at
			// least 1 because JUL rejects a smaller count.
			delegate = new java.util.logging.FileHandler(filename.replace("%", "%%"), 0, Math.max(1, count), append);
			// Accepts every level, so filtering is left to the loggers.
			delegate.setLevel(java.util.logging.Level.ALL);
			delegate.setEncoding("UTF-8");
			delegate.setFormatter(new PatternFormatter(pattern));
		}

		@Override
		public void close() {
			delegate.close();
		}

		@Override
		public String getFilename() {
			return filename;
		}

		@Override
		public void publish(LogRecord record) {
			delegate.publish(record);
			// Flushing after each record keeps the file current even if close is never called.
			delegate.flush();
		}
	}

	private boolean append;

	private int count = 1;

	private String filename;

	/**
	 * Default: date, level, logger name, message, line break and any stack trace.
	 */
	private String pattern = "%d %p [%c] %msg%n%ex";

	@Override
	public IHandler createHandler() throws IOException {
		if (filename == null) {
			throw new IOException("no log file name set");
		}
		return new FileHandler(filename, count, append, pattern);
	}

	@Override
	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
