/*
 * Records file moves in the FileSystemResource of the current transaction and checks that rollback
 * undoes them while commit keeps them. Before each test, any transaction on the thread is
 * suspended, a new one is begun and the file system resource is fetched. After each test, the
 * transaction is suspended so that none stays bound for the next test.
 */
package de.obvara.tools.transaction.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.transaction.ITransaction;
import de.obvara.tools.transaction.TransactionManager;
import de.obvara.tools.transaction.TransactionTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File moves recorded in a transaction: a rollback moves the files back, a
 * commit keeps them moved.
 */
class FileSystemTransactionTest {

	@TempDir
	Path dir;

	private ITransaction transaction;

	@BeforeEach
	void begin() throws Exception {
		TransactionManager.get().suspend();
		TransactionManager.get().begin();
		transaction = TransactionManager.get().getTransaction();
		// Must run before move(), which fetches the resource with getResource() and casts it.
		TransactionTools.getResource(FileSystemResourceType.get(), true);
	}

	@AfterEach
	void end() {
		TransactionManager.get().suspend();
	}

	/**
	 * Move <code>file</code> into <code>target</code> and record the undo.
	 */
	private File move(File file, File target) throws Exception {
		File moved = new File(target, file.getName());
		// The file is moved first, then the undo is recorded as a move from the new location back
		// to the original.
		Files.move(file.toPath(), moved.toPath());
		((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackMove(moved, file);
		return moved;
	}

	private File write(String name, String text) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void rollbackMovesFilesBack() throws Exception {
		File a = write("a.pdf", "A");
		File b = write("b.pdf", "B");
		File work = dir.resolve("work").toFile();
		assertTrue(work.mkdir());
		((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(work);
		File movedA = move(a, work);
		File movedB = move(b, work);

		transaction.rollbackResume();

		assertEquals("A", Files.readString(a.toPath()));
		assertEquals("B", Files.readString(b.toPath()));
		assertFalse(movedA.exists());
		assertFalse(movedB.exists());
		assertFalse(work.exists());
	}

	@Test
	void commitKeepsFilesMoved() throws Exception {
		File a = write("a.pdf", "A");
		File output = dir.resolve("output").toFile();
		assertTrue(output.mkdir());
		File movedA = move(a, output);

		transaction.commitResume();
		// the committed move is no longer undone
		transaction.rollbackResume();

		assertFalse(a.exists());
		assertEquals("A", Files.readString(movedA.toPath()));
	}

}
