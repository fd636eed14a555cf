package de.obvara.security.algorithm.ec;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.math.ec.ECCurve;

/**
 * Point encoding and point arithmetic on elliptic curves given as JCA specs.
 */
public class EcTools {

	/**
	 * The point from its X9.62 uncompressed encoding 04 || x || y.
	 */
	public static ECPoint decodeECPointX9Uncompressed(byte[] data) {
		if (data == null || data.length < 3 || data[0] != 0x04 || (data.length - 1) % 2 != 0) {
			throw new IllegalArgumentException("not an uncompressed X9.62 point");
		}
		int length = (data.length - 1) / 2;
		BigInteger x = new BigInteger(1, Arrays.copyOfRange(data, 1, 1 + length));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(data, 1 + length, data.length));
		return new ECPoint(x, y);
	}

	/**
	 * The X9.62 uncompressed encoding 04 || x || y, each coordinate as many
	 * bytes as the field needs.
	 */
	public static byte[] encodeECPointX9Uncompressed(EllipticCurve curve, ECPoint point) {
		int length = getFieldLength(curve);
		byte[] result = new byte[1 + 2 * length];
		result[0] = 0x04;
		toFixedLength(point.getAffineX(), result, 1, length);
		toFixedLength(point.getAffineY(), result, 1 + length, length);
		return result;
	}

	/**
	 * The compressed representation of TR-03110 for ECDH keys: the x
	 * coordinate, as many bytes as the field needs.
	 */
	public static byte[] getCompressedPoint(EllipticCurve curve, ECPoint point) {
		int length = getFieldLength(curve);
		byte[] result = new byte[length];
		toFixedLength(point.getAffineX(), result, 0, length);
		return result;
	}

	protected static int getFieldLength(EllipticCurve curve) {
		return (curve.getField().getFieldSize() + 7) / 8;
	}

	/**
	 * p + q on the curve.
	 */
	public static ECPoint opAdd(EllipticCurve curve, ECPoint p, ECPoint q) {
		ECCurve bcCurve = EC5Util.convertCurve(curve);
		org.bouncycastle.math.ec.ECPoint sum = EC5Util.convertPoint(bcCurve, p)
				.add(EC5Util.convertPoint(bcCurve, q));
		return EC5Util.convertPoint(sum.normalize());
	}

	/**
	 * k * p on the curve.
	 */
	public static ECPoint opMultiply(EllipticCurve curve, ECPoint p, BigInteger k) {
		ECCurve bcCurve = EC5Util.convertCurve(curve);
		org.bouncycastle.math.ec.ECPoint product = EC5Util.convertPoint(bcCurve, p).multiply(k);
		return EC5Util.convertPoint(product.normalize());
	}

	protected static void toFixedLength(BigInteger value, byte[] target, int offset, int length) {
		byte[] bytes = value.toByteArray();
		// drop the sign byte, right-align in the field
		int from = Math.max(0, bytes.length - length);
		int count = bytes.length - from;
		System.arraycopy(bytes, from, target, offset + length - count, count);
	}

	private EcTools() {
	}
}
