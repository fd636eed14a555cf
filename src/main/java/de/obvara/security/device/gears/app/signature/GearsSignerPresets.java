package de.obvara.security.device.gears.app.signature;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.FilterResolver;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.json.Json;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A centralized "signer presets" object
 */
@BeanComponent(role = GearsSignerPresets.BEAN_ROLE_GEARSSIGNERPRESETS)
public class GearsSignerPresets implements IElementConfigurable, IElementSerializable {

	/**
	 * Looked up by name first, then by bean id, through getDefault.
	 */
	private static final String DEFAULT_PRESETS = "gears-presets-default";

	private static final ILogger Log = LogTools
			.getLogger(GearsSignerPresets.class);

	/**
	 * A bean role
	 */
	public static final String BEAN_ROLE_GEARSSIGNERPRESETS = "gearsSignerPresets";

	/**
	 * The "presets" name in an arg map
	 */
	public static final String ARG_PRESETS = "presets";

	/**
	 * @return The default preset object or <code>null</code>
	 */
	public static GearsSignerPresets getDefault() {
		// Null rather than empty when no registered presets match by name or id.
		return lookupPresets(DEFAULT_PRESETS).orElse(null);
	}

	/**
	 * The "presets" arg may hold an instance, a name or id string, or nothing. Any other type
	 * throws.
	 */
	public static Optional<GearsSignerPresets> getPresets(IArgs args) {
		return toPresets(ArgTools.getObject(args, ARG_PRESETS, null));
	}

	/**
	 * @return The list of all registered presets in the current JVM.
	 */
	public static List<GearsSignerPresets> getRegisteredPresets() {
		return BeanContainer.get().lookupBeans(BEAN_ROLE_GEARSSIGNERPRESETS,
				GearsSignerPresets.class);
	}

	/**
	 * 
	 * @param test
	 *            the filter the presets must match
	 * @return An {@link Optional} with the found {@link GearsSignerPresets} or
	 *         {@link Optional#empty()}
	 */
	public static Optional<GearsSignerPresets> lookupPresets(
			Predicate<GearsSignerPresets> test) {
		// With several matches, findAny may return any one of them, so names and ids should be
		// unique.
		return getRegisteredPresets().stream().filter(test).findAny();
	}

	/**
	 * Return a {@link GearsSignerPresets} instance by its name or id.
	 * 
	 * @param id
	 *            the id or name to be searched for
	 * @return An {@link Optional} with the found {@link GearsSignerPresets} or
	 *         {@link Optional#empty()}
	 */
	public static Optional<GearsSignerPresets> lookupPresets(String id) {
		// A name match wins over an id match, so a presets whose name equals another's id shadows
		// it.
		return lookupPresetsByName(id).or(() -> lookupPresetsById(id));
	}

	/**
	 * Return a {@link GearsSignerPresets} instance for the id "id"
	 * 
	 * @param id
	 *            the id to be searched for
	 * @return An {@link Optional} with the found {@link GearsSignerPresets} or
	 *         {@link Optional#empty()}
	 */
	public static Optional<GearsSignerPresets> lookupPresetsById(String id) {
		return lookupPresets(p -> LangTools.equals(id, p.getId()));
	}

	/**
	 * Return a {@link GearsSignerPresets} instance for the name "name"
	 * 
	 * @param name
	 *            the name to be searched for
	 * @return An {@link Optional} with the found {@link GearsSignerPresets} or
	 *         {@link Optional#empty()}
	 */
	public static Optional<GearsSignerPresets> lookupPresetsByName(String name) {
		return lookupPresets(p -> LangTools.equals(name, p.getName()));
	}

	/**
	 * Null or empty text yields empty args. Text that does not convert raises
	 * IllegalArgumentException rather than ConverterException.
	 */
	private static IArgs toArgs(String value) {
		if (StringTools.isEmpty(value)) {
			return Args.create();
		}
		try {
			return Converter.asArgs(value);
		} catch (ConverterException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Optional<GearsSignerPresets> toPresets(Object obj) {
		if (obj == null) {
			return Optional.empty();
		}
		// An instance is passed through without checking that it is registered.
		if (obj instanceof GearsSignerPresets p) {
			return Optional.of(p);
		}
		if (obj instanceof String s) {
			Optional<GearsSignerPresets> presets = lookupPresets(s);
			// An empty string counts as "no presets" and is not logged. An unknown non-empty one
			// is only logged, and the caller gets an empty Optional.
			if (presets.isEmpty() && !StringTools.isEmpty(s)) {
				Log.warn(
						"Presets '{}' not found. Not using presets.", s); //$NON-NLS-1$
			}
			return presets;
		}
		throw ExceptionTools.argumentInvalid(ARG_PRESETS, null, null);
	}

	private String beanId;

	private String description;

	private String name;

	private String preferredHashAlgorithmName;

	private String signerConfiguration;

	private String signerArgs;

	private String signerOptions;

	private String signerVariables;

	private final ObjectMapper mapper;

	public GearsSignerPresets() {
		super();
		this.mapper = new ObjectMapper();
	}

	/**
	 * Overwrites existing entries in args. Use merge to keep values the caller already set.
	 */
	public void apply(IArgs args) {
		ArgTools.putAllDeep(args, toSignerArgs());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only the bean id comes from the element. Other properties are set through the setters.
		beanId = element.attributeValue("bean-id", null); //$NON-NLS-1$ 
	}

	/**
	 * Resolves only expressions tagged with the "client" filter. Because keepExpressions is set,
	 * expressions this pass does not resolve remain in the values.
	 */
	protected IArgs expandLocal(IArgs args) {
		FilterResolver resolver = new FilterResolver("client", //$NON-NLS-1$
				ExpressionEvaluator.get());
		TaggedStringEvaluator evaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { resolver });
		evaluator.setKeepExpressions(true);
		return ArgTools.expandDeep(args, evaluator);
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		// Without a configured bean-id, a random UUID is assigned on first access and stays fixed
		// after that. register and serialize both trigger this.
		if (beanId == null) {
			beanId = UUID.randomUUID().toString();
		}
		return beanId;
	}

	public String getName() {
		return name;
	}

	public String getPreferredHashAlgorithmName() {
		return preferredHashAlgorithmName;
	}

	public String getSignerArgs() {
		return signerArgs;
	}

	public IArgs getSignerArgsExpanded() {
		return toArgs(getSignerArgs());
	}

	public String getSignerConfiguration() {
		return signerConfiguration;
	}

	public Object getSignerConfigurationExpanded() {
		String value = getSignerConfiguration();
		// JSON text is parsed by Jackson into plain maps, lists and values. Any other text is
		// returned unchanged.
		if (Json.isJson(value)) {
			try {
				return mapper.readValue(value, Object.class);
			} catch (Exception e) {
				// A parse failure surfaces as IllegalArgumentException, so a bad configuration
				// fails toSignerArgs, apply and merge.
				throw new IllegalArgumentException("signer configuration invalid ("
						+ ExceptionTools.getMessage(e) + ")", e);
			}
		} else {
			return value;
		}
	}

	public String getSignerOptions() {
		return signerOptions;
	}

	public IArgs getSignerOptionsExpanded() {
		return toArgs(getSignerOptions());
	}

	public String getSignerVariables() {
		return signerVariables;
	}

	public IArgs getSignerVariablesExpanded() {
		return toArgs(getSignerVariables());
	}

	public boolean isDefault() {
		// Identity check. An equal but unregistered copy of the default is not the default.
		return GearsSignerPresets.getDefault() == this;
	}

	public void merge(final IArgs args) {
		// Fills in only the keys absent from args, so caller values win over presets.
		ArgTools.putAllIfAbsentDeep(args, toSignerArgs());
	}

	/**
	 * Register this instance in the global {@link BeanContainer}.
	 */
	public void register() {
		// Registered under its id with no role given. getId creates an id first if none is set.
		BeanContainer.get().registerBean(getId(), null, this);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setName("object"); //$NON-NLS-1$
		// Written even when not configured, which fixes the generated UUID into the output.
		element.setAttributeValue("bean-id", getId()); //$NON-NLS-1$
		element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		serializeProperty(element, "name", getName()); //$NON-NLS-1$
		serializeProperty(element, "description", getDescription()); //$NON-NLS-1$
		serializeProperty(element, "preferredHashAlgorithmName", //$NON-NLS-1$
				getPreferredHashAlgorithmName());
		serializeProperty(element, "signerConfiguration", //$NON-NLS-1$
				getSignerConfiguration());
		serializeProperty(element, "signerOptions", //$NON-NLS-1$
				getSignerOptions());
		serializeProperty(element, "signerVariables", //$NON-NLS-1$
				getSignerVariables());
		serializeProperty(element, "signerArgs", //$NON-NLS-1$
				getSignerArgs());
	}

	protected void serializeProperty(IElement element, String name, String value) {
		// Null or empty values produce no property element, so they read back as unset.
		if (!StringTools.isEmpty(value)) {
			IElement child = element.newElement("property");
			child.setAttributeValue("name", name); //$NON-NLS-1$
			child.setAttributeValue("value", value); //$NON-NLS-1$
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	public void setSignerArgs(String arguments) {
		this.signerArgs = arguments;
	}

	public void setSignerConfiguration(String configuration) {
		this.signerConfiguration = configuration;
	}

	public void setSignerOptions(String options) {
		this.signerOptions = options;
	}

	public void setSignerVariables(String variables) {
		this.signerVariables = variables;
	}

	/**
	 * Return an {@link IArgs} structure representing this presets.
	 * 
	 * @return The args structure
	 */
	protected IArgs toSignerArgs() {
		// Each key appears only when its source text is non-empty. The expanded values may be
		// maps, args or plain strings.
		IArgs args = Args.create();
		if (!StringTools.isEmpty(preferredHashAlgorithmName)) {
			args.put("preferredHashAlgorithm", preferredHashAlgorithmName); //$NON-NLS-1$
		}
		if (!StringTools.isEmpty(signerConfiguration)) {
			args.put("configuration", getSignerConfigurationExpanded()); //$NON-NLS-1$
		}
		if (!StringTools.isEmpty(getSignerOptions())) {
			args.put("options", getSignerOptionsExpanded()); //$NON-NLS-1$
		}
		if (!StringTools.isEmpty(getSignerVariables())) {
			args.put("variables", getSignerVariablesExpanded()); //$NON-NLS-1$
		}
		if (!StringTools.isEmpty(getSignerArgs())) {
			args.put("args", getSignerArgsExpanded()); //$NON-NLS-1$
		}
		// Expansion runs on the assembled result, so it also reaches expressions inside parsed
		// JSON and converted args.
		return expandLocal(args);
	}

	@Override
	public String toString() {
		// May return null when no name is set.
		return getName();
	}

	/**
	 * Unregister this instance in the global {@link BeanContainer}.
	 */
	public void unregister() {
		// No id means getId was never called, and register calls getId, so nothing can have been
		// registered.
		if (beanId == null) {
			return;
		}
		BeanContainer.get().unregisterBean(beanId);
	}
}
