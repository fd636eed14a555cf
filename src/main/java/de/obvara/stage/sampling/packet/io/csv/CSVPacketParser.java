package de.obvara.stage.sampling.packet.io.csv;

import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parser for a CSV metadata block that creates the packet files.
 * <p>
 * 
 *
 */
public class CSVPacketParser {

	private final Packet packet;

	private char delimiter = ',';

	private boolean afterDelimiter;

	public CSVPacketParser(Packet packet) {
		this.packet = packet;
	}

	protected Map<String, String> createMetaData(
			List<CSVPacketParserInstruction> fields, List<String> values) {
		HashMap<String, String> metaData = new HashMap<>();
		int index = 0;
		for (CSVPacketParserInstruction field : fields) {
			String value = values.get(index++);
			field.process(metaData, value);
		}
		return metaData;
	}

	protected void createPacketFiles(List<CSVPacketParserInstruction> fields,
			List<String> values, Map<String, String> metaData) {
		int index = 0;
		for (CSVPacketParserInstruction field : fields) {
			String value = values.get(index++);
			field.process(getPacket(), metaData, value);
		}
	}

	public char getDelimiter() {
		return delimiter;
	}

	public Packet getPacket() {
		return packet;
	}

	/**
	 * Parse the CSV model from the Reader into the {@link Packet}.
	 * 
	 * @param reader
	 *          The source of the parse process.
	 * @throws IOException
	 *           when reading fails or the values do not match the fields
	 */
	public void parse(Reader reader) throws IOException {
		String token = readRowToken(reader);
		while (token != null) {
			if ("@FOLDER".equals(token)) { //$NON-NLS-1$
				// field definitions
				List<CSVPacketParserInstruction> fields = parseFolderLine(reader);
				// values
				List<String> values = parseValueLine(reader, fields);
				Map<String, String> metaData = createMetaData(fields, values);
				createPacketFiles(fields, values, metaData);
			} else {
				readLine(reader);
			}
			token = readRowToken(reader);
		}
	}

	private String readRowToken(Reader reader) throws IOException {
		String token = readToken(reader);
		while (token == null) {
			reader.mark(1);
			if (reader.read() == -1) {
				return null;
			}
			reader.reset();
			token = readToken(reader);
		}
		return token;
	}

	protected List<CSVPacketParserInstruction> parseFolderLine(Reader reader)
			throws IOException {
		ArrayList<CSVPacketParserInstruction> fields = new ArrayList<>();
		String token = readToken(reader);
		while (token != null) {
			// "FN:." must be tested before "FN:", which also matches it. For example, "FN:.x"
			// gives an ignored field "x". Tokens with other prefixes add no field, so a value in
			// that column fails the count check.
			if (token.startsWith("FN:.")) { //$NON-NLS-1$
				fields.add(new CSVPacketParserIgnoreMetaData(token.substring(4)));
			} else if (token.startsWith("FN:")) { //$NON-NLS-1$
				fields.add(new CSVPacketParserCreateMetaData(token.substring(3)));
			} else if (token.startsWith("BI:")) { //$NON-NLS-1$
				fields.add(new CSVPacketParserCreatePacketFile(token.substring(3)));
			}
			token = readToken(reader);
		}
		return fields;
	}

	protected List<String> parseValueLine(Reader reader,
			List<CSVPacketParserInstruction> fields) throws IOException {
		ArrayList<String> values = new ArrayList<>();
		String token = readToken(reader);
		while (token != null) {
			values.add(token);
			token = readToken(reader);
		}
		// A delimiter that ends the line after a value for each field adds no value.
		if (values.size() == fields.size() + 1 && values.get(fields.size()).isEmpty()) {
			values.remove(fields.size());
		}
		// The full line is read before comparing, so a mismatch consumes the value row and then
		// throws.
		if (values.size() != fields.size()) {
			throw new IOException(
					"value count does not match field count"); //$NON-NLS-1$
		}
		return values;
	}

	/**
	 * Skip the remaining characters until the next row start.
	 * 
	 * @param reader
	 *          The source of the parse process.
	 * @throws IOException
	 */
	protected void readLine(Reader reader) throws IOException {
		// Consumes up to and including the next '\n', or up to end of input.
		int c;
		do {
			c = reader.read();
		} while (c != -1 && c != 10);
	}

	/**
	 * Read the next token from the reader and return it. If the current line
	 * has no more token return null.
	 * 
	 * @param reader
	 *          The source of the parse process.
	 * 
	 * @return A token extracted from the reader or null if none could be
	 *         retrieved.
	 * 
	 * @exception IOException
	 *              when reading fails
	 */
	protected String readToken(Reader reader) throws IOException {
		StringBuffer token = new StringBuffer();
		boolean insideQuotes = false;
		char quoteCharacter = 0;
		boolean ignoreChars = false;
		while (true) {
			reader.mark(1);
			int i = reader.read();
			if (i == '\\' && insideQuotes) {
				// An escape without an entry in StringTools.ESCAPES, or at end of input, is
				// dropped.
				int j = reader.read();
				if (j != -1) {
					String replace = StringTools.ESCAPES.get((char) j);
					if (replace != null) {
						token.append(replace);
					}
				}
				continue;
			}
			if (i == '\"' || i == '\'') {
				if (insideQuotes && i == quoteCharacter) {
					insideQuotes = false;
					ignoreChars = true;
				} else if (token.length() == 0) {
					// enter quotes, don't append quote
					quoteCharacter = (char) i;
					insideQuotes = true;
				} else {
					if (!ignoreChars) {
						token.append((char) i);
					}
				}
				continue;
			} else if (i == getDelimiter() && !insideQuotes) {
				afterDelimiter = true;
				break;
			} else if (i == '\r') {
				continue;
			} else if (i == -1 || i == '\n') {
				if (token.length() == 0 && !afterDelimiter) {
					token = null;
				} else {
					reader.reset();
				}
				afterDelimiter = false;
				break;
			}
			if (!ignoreChars) {
				token.append((char) i);
			}
		}
		return token != null ? token.toString() : null;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

}
