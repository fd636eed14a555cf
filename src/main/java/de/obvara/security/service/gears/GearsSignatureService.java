package de.obvara.security.service.gears;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * A service that signs the digest (a DigestInfo) in the argument "digest" with a Gears signer; a
 * digest given as text (as over HTTP) is hex, and so is then its signature. The signer is created
 * by the {@link GearsDigestSignerFactory} from the arguments
 * "digestSigner.args"; the constants of the declaration block (e.g. "digestSigner.args.device",
 * "digestSigner.args.presets") replace the arguments of the call.
 */
public class GearsSignatureService implements IService {

	public static final String ARG_DIGEST = "digest"; //$NON-NLS-1$

	private final IArgs declarationBlock = Args.create();

	/**
	 * @return The signature (hex for a hex digest)
	 */
	@Override
	public Object call(String operation, IArgs args) throws ServiceException {
		if (!StringTools.isEmpty(operation)) {
			throw new ServiceException("unknown operation " + operation); //$NON-NLS-1$
		}
		IArgs callArgs = args == null ? Args.create() : args.copy();
		for (String name : declarationBlock.names()) {
			ArgTools.putPath(callArgs, name, ((ArgumentDeclaration) declarationBlock.get(name)).getValue());
		}
		try {
			ISigner signer = new GearsDigestSignerFactory()
					.createInstance(ArgTools.getArgs(callArgs, "digestSigner.args", Args.create())); //$NON-NLS-1$
			try {
				Object digest = ArgTools.getObject(callArgs, ARG_DIGEST, null);
				if (digest instanceof String text) {
					return HexTools.bytesToHexString(signer.sign(HexTools.hexStringToBytes(text)));
				}
				return signer.sign((byte[]) digest);
			} finally {
				signer.dispose();
			}
		} catch (ObjectCreationException | SecurityApplicationException | IllegalArgumentException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The declarations of the arguments, by argument name.
	 */
	public IArgs getDeclarationBlock() {
		return declarationBlock;
	}

}
