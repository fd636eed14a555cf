package de.obvara.asn1.model;

import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.PrettyPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Helper for basic operations with ASN1 data.
 * 
 */
public class ASN1Tools {

	/**
	 * Creates a clone of a given ASN1Object.
	 * 
	 * The given object is copied by first encoding it to a byte array and
	 * recreate an object from this stream. Note, that this is not a true
	 * clone-operation. It is an encode/recreate-operation.
	 * 
	 * @param delegate
	 *            the delegate to copy
	 * @return The copy of the provided ASN1Object
	 * @throws IOException
	 *             When severe IO problems occur.
	 */
	public static ASN1Primitive copy(ASN1Primitive delegate) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeOn(bos, delegate);
		// Round-trips through DER, so the result is a new object in DER form even if the input was
		// BER-shaped.
		bos.close();
		return new ASN1InputStream(bos.toByteArray()).readObject();
	}

	public static ASN1Primitive create(byte[] data) throws IOException {
		// A null array gives null rather than an exception.
		if (data == null) {
			return null;
		}
		return create(new ByteArrayInputStream(data));
	}

	public static ASN1Primitive create(InputStream in) throws IOException {
		ASN1InputStream din = new ASN1InputStream(in);
		try {
			return din.readObject();
		} catch (IOException e) {
			// Only this exact message counts as "no object"; any other IOException propagates.
			// This depends on the library's message text.
			if ("unexpected end-of-contents marker".equals(e.getMessage())) {
				return null;
			}
			throw e;
		}
	}

	public static List<ASN1Primitive> createAll(byte[] data) throws IOException {
		if (data == null) {
			// Null input gives an empty, immutable list.
			return Collections.emptyList();
		}
		return createAll(new ByteArrayInputStream(data));
	}

	public static List<ASN1Primitive> createAll(byte[][] datas) throws IOException {
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		if (datas != null) {
			for (byte[] data : datas) {
				ASN1Primitive object = create(data);
				// Null entries, and entries that decode to nothing, are skipped rather than added.
				if (object != null) {
					result.add(object);
				}
			}
		}
		return result;
	}

	public static List<ASN1Primitive> createAll(InputStream in) throws IOException {
		ASN1InputStream din = new ASN1InputStream(in);
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		try {
			ASN1Primitive o;
			do {
				// readObject returns null at a clean end of stream, which ends the loop.
				o = din.readObject();
				if (o != null) {
					result.add(o);
				}
			} while (o != null);
		} catch (EOFException e) {
			// A truncated trailing object is dropped silently, and objects already read are still
			// returned.
			if ("EOF found inside tag value.".equals(e.getMessage())) {
				// gobble up
			} else {
				throw e;
			}
		} catch (IOException e) {
			if ("unexpected end-of-contents marker".equals(e.getMessage())) {
				// gobble up
			} else {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Decode an object using an appropriate decoder.
	 * 
	 * @param <D>
	 * @param in
	 * @param decodedClass
	 * @return The decoded Object
	 * @throws IOException
	 */
	public static <D> D decodeObject(ASN1Encodable in, Class<D> decodedClass) throws IOException {
		// Decoders are looked up through the adapter registry filled by registerDecoder.
		IASN1Decoder decoder = AdapterTools.getAdapter(in, IASN1Decoder.class, null);
		if (decoder == null) {
			throw new IOException("No decoder available for object of type " + in.getClass().getName());
		}
		// Unchecked cast: if the decoded type does not match, the caller gets a ClassCastException
		// on assignment.
		return (D) decoder.decode(in);
	}

	/**
	 * Encode an object using an appropriate encoder.
	 * 
	 * @param <D>
	 * @param in
	 * @return The encoded Object
	 * @throws IOException
	 */
	public static <D, E extends ASN1Encodable> E encodeObject(D in) throws IOException {
		// Encoders are looked up through the adapter registry filled by registerEncoder.
		IASN1Encoder encoder = AdapterTools.getAdapter(in, IASN1Encoder.class, null);
		if (encoder == null) {
			throw new IOException("No encoder available for object of type " + in.getClass().getName());
		}
		return (E) encoder.encode(in);
	}

	protected static void ensureSize(List<ASN1Encodable> list, int index) {
		// Pads with nulls so that index becomes valid, e.g. size 2 and index 4 adds three nulls,
		// giving size 5.
		for (int i = list.size(); i <= index; i++) {
			list.add(null);
		}
	}

	/**
	 * Decodes an octet string's octets to ASN.1.
	 * 
	 * This is required i.e. if the ASN.1 encoded octets instead of the decoded
	 * octets are required. Most ASN.1 classes accept both ("magic things
	 * happen").
	 * 
	 * @param octets
	 *            The octets of the octetstring
	 * @return The ASN.1 encoded octets or null
	 * @throws IOException
	 *             if there are decode problems
	 */
	public static byte[] getASN1OctetStringOctets(byte[] octets) throws IOException {
		// Both null and an empty array give null.
		if (octets == null || octets.length == 0) {
			return null;
		}
		try {
			// The whole array must decode to an OctetString; any other type becomes an
			// IOException.
			ASN1OctetString octetString = (ASN1OctetString) create(octets);
			return octetString.getOctets();
		} catch (ClassCastException e) {
			throw new IOException("not a decodable ASN.1 OctetString");
		}
	}

	public static List<String> getBitStringFlags(byte[] data, String[] flagnames) {
		List<String> result = new ArrayList<String>();
		// Flag name i corresponds to bit i. Set bits beyond the name list are ignored.
		for (int i = 0; i < flagnames.length; i++) {
			if (getBitStringValue(data, i)) {
				result.add(flagnames[i]);
			}
		}
		return result;
	}

	public static boolean getBitStringValue(byte[] data, int bitNo) {
		// Bits count from the most significant bit of each byte. For example, bitNo 10 tests byte
		// 1 with mask 0x20.
		int pos = bitNo / 8;
		int offset = bitNo % 8;
		// Bits past the end of data read as false. The data array itself must not be null.
		if (data.length > pos) {
			byte oct = data[pos];
			return (oct & (byte) (1 << (7 - offset))) != 0;
		}
		return false;
	}

	/**
	 * Test whether an object is application specific.
	 * 
	 * A BER encoded object is application specific if it is tagged with the
	 * {@link BERTags#APPLICATION} class.
	 * 
	 * @param obj
	 * @return true if the object is an application specific ASN1 data structure
	 */
	public static boolean isASN1ApplicationSpecific(ASN1Encodable obj) {
		if (obj == null) {
			return false;
		}
		ASN1Primitive o = obj.toASN1Primitive();
		if (o instanceof ASN1TaggedObject) {
			// Only tagged objects with the APPLICATION class qualify.
			return ((ASN1TaggedObject) o).getTagClass() == BERTags.APPLICATION;
		}
		return false;
	}

	public static boolean isASN1Scalar(ASN1Encodable obj) {
		if (obj == null) {
			return false;
		}
		ASN1Primitive o = obj.toASN1Primitive();
		// An object is scalar if it is not a sequence, a set or a tagged object.
		if (isASN1Sequence(o)) {
			return false;
		}
		if (isASN1Tagged(o)) {
			return false;
		}
		if (isASN1Set(o)) {
			return false;
		}
		if (isASN1ApplicationSpecific(o)) {
			return false;
		}
		return true;
	}

	/**
	 * Test whether an object is a Sequence.
	 * 
	 * @param obj
	 * @return true, if the object is a Sequence
	 */
	public static boolean isASN1Sequence(ASN1Encodable obj) {
		if (obj == null) {
			return false;
		}
		return obj.toASN1Primitive() instanceof ASN1Sequence;
	}

	/**
	 * Test whether an object is a Set.
	 * 
	 * @param obj
	 * @return true, if the object is a Set
	 */
	public static boolean isASN1Set(ASN1Encodable obj) {
		if (obj == null) {
			return false;
		}
		return obj.toASN1Primitive() instanceof ASN1Set;
	}

	public static boolean isASN1Tagged(ASN1Encodable obj) {
		if (obj == null) {
			return false;
		}
		ASN1Primitive o = obj.toASN1Primitive();
		return o instanceof ASN1TaggedObject;
	}

	public static boolean isInstanceOf(ASN1Encodable obj, Class<?> clazz) {
		if (obj == null) {
			return false;
		}
		ASN1Primitive o = obj.toASN1Primitive();
		return clazz.isInstance(o);
	}

	public static void printBitStringFlags(PrettyPrinter pp, byte[] data, String[] flagnames) {
		// The hex form of data comes first; the separator is written only between flag names.
		boolean second = false;
		pp.appendString("[");
		pp.appendString(HexTools.bytesToHexString(data));
		pp.appendString("] - ");
		for (int i = 0; i < flagnames.length; i++) {
			if (getBitStringValue(data, i)) {
				if (second) {
					pp.appendString(", ");
				}
				pp.appendString(flagnames[i]);
				second = true;
			}
		}
	}

	public static void printBitStringFlags(Writer writer, byte[] data, String[] flagnames) throws IOException {
		boolean second = false;
		for (int i = 0; i < flagnames.length; i++) {
			if (getBitStringValue(data, i)) {
				if (second) {
					writer.write(", ");
				}
				writer.write(flagnames[i]);
				second = true;
			}
		}
	}

	public static void registerDecoder(Class<?> in, IASN1Decoder decoder) {
		// Registers the decoder for objects of class in, which decodeObject then finds.
		new GenericAdapterFactory(in, IASN1Decoder.class, decoder).register();
	}

	public static void registerEncoder(Class<?> in, IASN1Encoder encoder) {
		new GenericAdapterFactory(in, IASN1Encoder.class, encoder).register();
	}

	/**
	 * Convert any of the number equivalent types to the {@link ASN1Integer}
	 * equivalent format of the BC library or null if not possible.
	 * 
	 * @param in
	 * @return an equivalent {@link ASN1Integer}
	 */
	public static ASN1Integer toASN1Integer(ASN1Encodable in) {
		if (in == null) {
			return null;
		}
		ASN1Primitive primitive = in.toASN1Primitive();
		if (primitive instanceof ASN1Integer) {
			return (ASN1Integer) primitive;
		}
		if (primitive instanceof ASN1OctetString) {
			// Octets are read as big-endian two's complement, e.g. {0xFF} gives -1.
			return new ASN1Integer(new BigInteger(((ASN1OctetString) primitive).getOctets()));
		}
		if (primitive instanceof ASN1Enumerated) {
			return new ASN1Integer(((ASN1Enumerated) primitive).getValue());
		}
		return null;
	}

	/**
	 * Convert any of the object identifier equivalent types to the
	 * {@link ASN1ObjectIdentifier} equivalent format of the BC library or null
	 * if not possible.
	 * 
	 * @param in
	 * @return an equivalent {@link ASN1ObjectIdentifier}
	 */
	public static ASN1ObjectIdentifier toASN1ObjectIdentifier(ASN1Encodable in) {
		if (in == null) {
			return null;
		}
		ASN1Primitive primitive = in.toASN1Primitive();
		if (primitive instanceof ASN1ObjectIdentifier) {
			// For an existing ObjectIdentifier this gives back the same identifier.
			return ASN1ObjectIdentifier.getInstance(primitive);
		}
		return null;
	}

	/**
	 * Convert any of the Octet String equivalent types to the
	 * {@link ASN1OctetString} equivalent format of the BC library or null if
	 * not possible.
	 * 
	 * @param in
	 * @return an equivalent {@link ASN1OctetString}
	 */
	public static ASN1OctetString toASN1OctetString(ASN1Encodable in) {
		if (in == null) {
			return null;
		}
		ASN1Primitive primitive = in.toASN1Primitive();
		if (primitive instanceof ASN1OctetString) {
			return (ASN1OctetString) primitive;
		}
		if (primitive instanceof ASN1Integer) {
			// BigInteger bytes are minimal two's complement, e.g. 255 becomes {0x00, 0xFF}.
			return new DEROctetString(((ASN1Integer) primitive).getValue().toByteArray());
		}
		return null;
	}

	public static byte[] toByteArray(ASN1Encodable... attrs) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Writes the DER encodings one after another with no enclosing structure; null elements
		// are skipped.
		writeOn(os, attrs);
		return os.toByteArray();
	}

	public static byte[] toByteArray(List<ASN1Encodable> attrs) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		writeOn(os, attrs);
		return os.toByteArray();
	}

	/**
	 * Translate anything that looks like a primitive to a meaningful text
	 * representation.
	 * 
	 * The objects decomposition is only followed into for the following types:
	 * 
	 * 
	 * <ul>
	 * <li>{@link ASN1Sequence}
	 * <li>{@link ASN1Set}
	 * </ul>
	 * 
	 * @param pp
	 *            The target
	 * @param value
	 *            The value to decode
	 * @return true if the object was a primitive
	 */
	public static boolean toStringPrimitive(PrettyPrinter pp, Object value) {
		//
		// below statement is necessary because ASN1Based are ASN1Encodable
		//
		if (value instanceof ASN1Based) {
			// Returns false so the caller prints ASN1Based values its own way instead of as raw
			// primitives.
			return false;
		}
		if (value instanceof ASN1Encodable) {
			ASN1Primitive primitive = ((ASN1Encodable) value).toASN1Primitive();
			//
			// Some primitive types tried to be handled in a nice way
			//
			if (primitive instanceof ASN1Null) {
				pp.appendString("NULL");
			} else if (primitive instanceof ASN1OctetString) {
				pp.appendString(HexTools.bytesToHexString(((ASN1OctetString) primitive).getOctets()));
			} else if (primitive instanceof ASN1String) {
				pp.appendString(((ASN1String) primitive).getString());
			} else if (primitive instanceof ASN1Boolean) {
				pp.appendString(primitive.toString());
			} else if (primitive instanceof ASN1ObjectIdentifier) {
				pp.appendString(((ASN1ObjectIdentifier) primitive).getId());
			} else if (primitive instanceof ASN1Integer) {
				pp.appendString(String.valueOf(((ASN1Integer) primitive).getValue()));
			} else if (primitive instanceof ASN1TaggedObject) {
				// Printed as the tag number, then "-", then the base object.
				pp.appendString(String.valueOf(((ASN1TaggedObject) primitive).getTagNo()));
				pp.appendString("-");
				pp.appendString(String.valueOf(((ASN1TaggedObject) primitive).getBaseObject().toASN1Primitive()));
			} else {
				//
				// as fallback, we try to follow complex types nevertheless
				//
				if (primitive instanceof ASN1Sequence) {
					int index = 0;
					for (Enumeration<?> e = ((ASN1Sequence) primitive).getObjects(); e.hasMoreElements();) {
						ASN1Encodable object = (ASN1Encodable) e.nextElement();
						// Members are named by their zero-based position.
						pp.appendMember(index + "", object, null); //$NON-NLS-1$
						index += 1;
					}
				} else if (primitive instanceof ASN1Set) {
					int index = 0;
					for (Enumeration<?> e = ((ASN1Set) primitive).getObjects(); e.hasMoreElements();) {
						ASN1Encodable object = (ASN1Encodable) e.nextElement();
						pp.appendMember(index + "", object, null); //$NON-NLS-1$
						index += 1;
					}
				} else {
					//
					// what a dull object can only be decoded as hex
					//
					pp.appendString("["); //$NON-NLS-1$
					try {
						pp.appendString(HexTools.bytesToHexString(primitive.getEncoded()));
					} catch (IOException e) {
						pp.appendString("<error>"); //$NON-NLS-1$
					}
					pp.appendString("]"); //$NON-NLS-1$
				}
			}
			return true;
		}
		return false;
	}

	public static void writeOn(OutputStream out, ASN1Encodable... attrs) throws IOException {
		for (ASN1Encodable attr : attrs) {
			if (attr == null) {
				continue;
			}
			// A fresh DER stream is opened per element over the same target; the flush pushes its
			// bytes out, and out is never closed here.
			ASN1OutputStream aOut = ASN1OutputStream.create(out, ASN1Encoding.DER);
			aOut.writeObject(attr);
			aOut.flush();
		}
	}

	public static void writeOn(OutputStream out, List<ASN1Encodable> attrs) throws IOException {
		for (ASN1Encodable attr : attrs) {
			if (attr == null) {
				continue;
			}
			// Same per-element encoding as the varargs form, with null entries skipped.
			ASN1OutputStream aOut = ASN1OutputStream.create(out, ASN1Encoding.DER);
			aOut.writeObject(attr);
			aOut.flush();
		}
	}

}
