package de.obvara.tools.transaction.file;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.transaction.IResource;
import de.obvara.tools.transaction.TransactionException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The file system as a transactional resource. The caller changes the files
 * itself and tells this resource how to undo each change: delete a file that
 * was created, move a file back that was moved, or run any other undo
 * action. A rollback runs the undo actions in reverse order, a commit forgets
 * them.
 */
public class FileSystemResource implements IResource {

	/**
	 * One undo action.
	 */
	private interface IUndo {
		public void undo() throws Exception;
	}

	private static final ILogger Log = LogTools.getLogger(FileSystemResource.class);

	/** the undo actions in the order they were recorded */
	private final List<IUndo> undos = new ArrayList<>();

	FileSystemResource() {
		super();
	}

	private synchronized void add(IUndo undo) {
		undos.add(undo);
	}

	@Override
	public synchronized void commit() {
		undos.clear();
	}

	/**
	 * Perform <code>functor</code> on rollback.
	 */
	public void onRollback(IFunctor<?> functor) {
		add(() -> functor.perform(new FunctorCall(this, Args.create())));
	}

	/**
	 * Delete <code>file</code> (a directory with its content) on rollback.
	 */
	public void onRollbackDelete(File file) {
		add(() -> {
			if (file.exists() && !FileTools.deleteRecursively(file)) {
				throw new IOException("can't delete '" + file + "'");
			}
		});
	}

	/**
	 * Move <code>file</code> back to <code>originalFile</code> on rollback,
	 * replacing what is there by then.
	 */
	public void onRollbackMove(File file, File originalFile) {
		add(() -> {
			File parent = originalFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			Files.move(file.toPath(), originalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		});
	}

	/**
	 * Run all undo actions, the last recorded first. A failing action does not
	 * stop the others; the first failure is thrown at the end.
	 */
	@Override
	public void rollback() throws TransactionException {
		List<IUndo> list;
		synchronized (this) {
			list = new ArrayList<>(undos);
			undos.clear();
		}
		Exception failure = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			try {
				list.get(i).undo();
			} catch (Exception e) {
				Log.log(Level.WARN, "rollback action failed: {}", e.getMessage());
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw new TransactionException("file system rollback failed: " + failure.getMessage(),
					failure);
		}
	}

}
