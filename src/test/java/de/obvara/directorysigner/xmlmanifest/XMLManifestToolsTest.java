/*
 * Builds an element manifest of a small XML file, writes it out and reads it back, then edits the
 * file and checks what validation reports. A second part does the same round trip for xfile and
 * component descriptors. Entry paths give each element a one-based index counted among all
 * children of its parent, so /a/c[2] is the second child of a.
 */
package de.obvara.directorysigner.xmlmanifest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.directorysigner.component.CPComponent;
import de.obvara.directorysigner.component.CPFile;
import de.obvara.directorysigner.component.ComponentTools;
import de.obvara.directorysigner.xfile.EnumType;
import de.obvara.directorysigner.xfile.XFile;
import de.obvara.directorysigner.xfile.XFileTools;
import de.obvara.security.validation.IValidationMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Element manifests of XML files, and the xfile and component descriptors of sealed directories.
 */
class XMLManifestToolsTest {

	/**
	 * Five elements: a, two b, c and d, giving one manifest entry each.
	 */
	private static final String XML = "<a><b>1</b><c><d>2</d></c><b>3</b></a>";

	@Test
	void manifestWrittenAndReadBackValidatesTheFileAndFindsAChangedElement(@TempDir Path dir) throws Exception {
		File xml = dir.resolve("data.xml").toFile();
		Files.writeString(xml.toPath(), XML, StandardCharsets.UTF_8);
		File manifestFile = dir.resolve("manifest.xml").toFile();
		XMLManifestTools.serializeManifest(XMLManifestTools.createManifest(xml, "SHA-256"), manifestFile);
		XMLManifest manifest = XMLManifestTools.parseManifest(manifestFile);

		// As traced: /a, /a/b[1], /a/c[2], /a/c[2]/d[1] and /a/b[3].
		assertEquals(5, manifest.getEntries().size());
		// The algorithm given at creation is stored per entry and survives the write and read.
		assertEquals("SHA-256", manifest.getEntry("/a/c[2]/d[1]").getAlgorithm());
		assertTrue(XMLManifestTools.validateXMLFile(xml, manifest).isValid());

		// Changing d's text changes the digests of d and of every ancestor, so three entries are
		// reported, outermost first; b[1] and b[3] are untouched.
		Files.writeString(xml.toPath(), XML.replace("<d>2</d>", "<d>9</d>"), StandardCharsets.UTF_8);
		IVSManifest result = XMLManifestTools.validateXMLFile(xml, manifest);
		assertFalse(result.isValid());
		List<String> texts = result.getMessages().stream().map(IValidationMessage::getText).collect(Collectors.toList());
		assertEquals(List.of("corrupted digest for: /a", "corrupted digest for: /a/c[2]", "corrupted digest for: /a/c[2]/d[1]"),
				texts);
	}

	@Test
	void insertedElementShiftsThePathsAndUnparsableFileIsInvalid(@TempDir Path dir) throws Exception {
		File xml = dir.resolve("data.xml").toFile();
		Files.writeString(xml.toPath(), XML, StandardCharsets.UTF_8);
		XMLManifest manifest = XMLManifestTools.createManifest(xml, "SHA-256");

		// An element inserted as a's first child shifts each later sibling's index by one: b[1],
		// c[2] and b[3] become b[2], c[3] and b[4]. As a result, /a/x[1] and /a/b[4] have no
		// manifest entry.
		Files.writeString(xml.toPath(), XML.replace("<a>", "<a><x/>"), StandardCharsets.UTF_8);
		List<String> texts = XMLManifestTools.validateXMLFile(xml, manifest).getMessages().stream()
				.map(IValidationMessage::getText).collect(Collectors.toList());
		assertTrue(texts.contains("missing entry: /a/x[1]"), texts.toString());
		assertTrue(texts.contains("missing entry: /a/b[4]"), texts.toString());

		// A file that is not well-formed gives an invalid result instead of an exception.
		Files.writeString(xml.toPath(), "<a>", StandardCharsets.UTF_8);
		assertFalse(XMLManifestTools.validateXMLFile(xml, manifest).isValid());
	}

	@Test
	void descriptorsWrittenAndReadBackKeepTheirTreeAndDefaults(@TempDir Path dir) throws Exception {
		// Only name, type and required are set; the checks after reading back show the values the
		// rest take by default.
		XFile root = new XFile();
		root.setName("root");
		XFile texts = new XFile();
		texts.setName("*.txt");
		texts.setType(EnumType.FILE);
		texts.setRequired(false);
		root.addComponent(texts);
		File xfileFile = dir.resolve("xfile.xml").toFile();
		XFileTools.serializeXFile(root, xfileFile);

		// Parsing rebuilds the parent links: the root has none and the child points to the root.
		// The type defaults to ANY, a name with * counts as a wildcard, and signed defaults to
		// true.
		XFile read = XFileTools.parseXFile(xfileFile);
		assertNull(read.getParent());
		assertSame(EnumType.ANY, read.getType());
		XFile child = read.getComponents().get(0);
		assertSame(read, child.getParent());
		assertSame(EnumType.FILE, child.getType());
		assertTrue(child.isWildcard());
		assertFalse(child.isRequired());
		assertTrue(child.isSigned());

		CPComponent component = new CPComponent();
		CPFile file = new CPFile();
		file.setName("sub/a.txt");
		file.setDigest("AAAA");
		component.addFile(file);
		File componentFile = dir.resolve("component.xml").toFile();
		ComponentTools.serializeComponent(component, componentFile);
		// Removes the SHA1 algorithm attribute that serialization wrote, so the read below shows
		// SHA1 is also assumed when the attribute is absent.
		Files.writeString(componentFile.toPath(), Files.readString(componentFile.toPath()).replace(" algorithm=\"SHA1\"", ""));

		CPFile readFile = ComponentTools.parseComponent(componentFile).getFile("sub/a.txt");
		assertEquals("AAAA", readFile.getDigest());
		assertEquals("SHA1", readFile.getHashAlgorithmName());
	}

}
