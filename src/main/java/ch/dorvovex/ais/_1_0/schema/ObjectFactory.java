package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.UpdateSignatureInstructionType;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ch.dorvovex.ais._1_0.schema package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: ch.dorvovex.ais._1_0.schema
	 * 
	 */
	public ObjectFactory() {
	}

	private final static QName _ConsentURL_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "ConsentURL");
	private final static QName _MobileIDSerialNumber_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"MobileIDSerialNumber");
	private final static QName _StepUpAuthorisationInfo_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"StepUpAuthorisationInfo");
	private final static QName _MobileIDFault_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "MobileIDFault");
	private final static QName _SNofDN_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "SNofDN");
	private final static QName _RevocationInformation_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"RevocationInformation");
	private final static QName _AddOcspResponse_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"AddOcspResponse");
	private final static QName _SignatureObjects_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"SignatureObjects");
	/**
	 * The element name is lowercase "detail". This QName serves only the String-valued element
	 * from createDetail(String), not the Detail class.
	 */
	private final static QName _Detail_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "detail");
	private final static QName _MobileIDAPTransID_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"MobileIDAPTransID");
	private final static QName _AddRevocationInformation_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"AddRevocationInformation");
	private final static QName _CertificateRequest_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"CertificateRequest");
	private final static QName _APTransID_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "APTransID");

	/**
	 * Create a new StepUpAuthorisationInfoType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.StepUpAuthorisationInfoType }.
	 * 
	 */
	public StepUpAuthorisationInfoType createStepUpAuthorisationInfoType() {
		// These plain factories return a fresh instance with every field null; list-valued
		// properties are created only on their first get.
		return new StepUpAuthorisationInfoType();
	}

	/**
	 * Create a new SignatureObjectsType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.SignatureObjectsType }.
	 * 
	 */
	public SignatureObjectsType createSignatureObjectsType() {
		return new SignatureObjectsType();
	}

	/**
	 * Create a new AddRevocationInformationType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.AddRevocationInformationType }.
	 * 
	 */
	public AddRevocationInformationType createAddRevocationInformationType() {
		return new AddRevocationInformationType();
	}

	/**
	 * Create a new RevocationInformationType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.RevocationInformationType }.
	 * 
	 */
	public RevocationInformationType createRevocationInformationType() {
		return new RevocationInformationType();
	}

	/**
	 * Create a new CertificateRequestType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.CertificateRequestType }.
	 * 
	 */
	public CertificateRequestType createCertificateRequestType() {
		return new CertificateRequestType();
	}

	/**
	 * Create a new MobileIDFaultType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.MobileIDFaultType }.
	 * 
	 */
	public MobileIDFaultType createMobileIDFaultType() {
		return new MobileIDFaultType();
	}

	/**
	 * Create a new Detail instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.Detail }.
	 * 
	 */
	public Detail createDetail() {
		return new Detail();
	}

	/**
	 * Create a new SignatureObjectType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.SignatureObjectType }.
	 * 
	 */
	public SignatureObjectType createSignatureObjectType() {
		return new SignatureObjectType();
	}

	/**
	 * Create a new MobileIDType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.MobileIDType }.
	 * 
	 */
	public MobileIDType createMobileIDType() {
		return new MobileIDType();
	}

	/**
	 * Create a new PhoneType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.PhoneType }.
	 * 
	 */
	public PhoneType createPhoneType() {
		return new PhoneType();
	}

	/**
	 * Create a new ExtendedSignatureObjectType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.ExtendedSignatureObjectType }.
	 * 
	 */
	public ExtendedSignatureObjectType createExtendedSignatureObjectType() {
		// WhichDocument starts null. Once set, it must be unique among xs:ID values in the
		// document being marshalled.
		return new ExtendedSignatureObjectType();
	}

	/**
	 * Create a new OCSPList instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.OCSPList }.
	 * 
	 */
	public OCSPList createOCSPList() {
		// The OCSP list starts null, so an instance that is never filled marshals with no OCSP
		// children, although the schema asks for at least one.
		return new OCSPList();
	}

	/**
	 * Create a new StepUpAuthorisationResultType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.StepUpAuthorisationResultType }.
	 * 
	 */
	public StepUpAuthorisationResultType createStepUpAuthorisationResultType() {
		return new StepUpAuthorisationResultType();
	}

	/**
	 * Create a new CRLList instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.CRLList }.
	 * 
	 */
	public CRLList createCRLList() {
		// As with OCSPList, an unfilled instance marshals with no CRL children despite the schema
		// requiring at least one.
		return new CRLList();
	}

	/**
	 * Create a new StepUpAuthorisationType instance for type
	 * {@link ch.dorvovex.ais._1_0.schema.StepUpAuthorisationType }.
	 * 
	 */
	public StepUpAuthorisationType createStepUpAuthorisationType() {
		return new StepUpAuthorisationType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "ConsentURL")
	public JAXBElement<String> createConsentURL(String value) {
		// These classes carry no @XmlRootElement, so a value must be wrapped in a JAXBElement to
		// be marshalled as a top-level element. The null scope marks each one as a global element
		// declaration.
		return new JAXBElement<String>(_ConsentURL_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDSerialNumber")
	public JAXBElement<String> createMobileIDSerialNumber(String value) {
		return new JAXBElement<String>(_MobileIDSerialNumber_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link StepUpAuthorisationInfoType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "StepUpAuthorisationInfo")
	public JAXBElement<StepUpAuthorisationInfoType> createStepUpAuthorisationInfo(StepUpAuthorisationInfoType value) {
		return new JAXBElement<StepUpAuthorisationInfoType>(_StepUpAuthorisationInfo_QNAME,
				StepUpAuthorisationInfoType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link MobileIDFaultType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDFault")
	public JAXBElement<MobileIDFaultType> createMobileIDFault(MobileIDFaultType value) {
		return new JAXBElement<MobileIDFaultType>(_MobileIDFault_QNAME, MobileIDFaultType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "SNofDN")
	public JAXBElement<String> createSNofDN(String value) {
		return new JAXBElement<String>(_SNofDN_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RevocationInformationType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "RevocationInformation")
	public JAXBElement<RevocationInformationType> createRevocationInformation(RevocationInformationType value) {
		return new JAXBElement<RevocationInformationType>(_RevocationInformation_QNAME,
				RevocationInformationType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdateSignatureInstructionType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "AddOcspResponse")
	public JAXBElement<UpdateSignatureInstructionType> createAddOcspResponse(UpdateSignatureInstructionType value) {
		// AddOcspResponse carries the DSS core UpdateSignatureInstructionType, so the element name
		// alone tells it apart from other uses of that type.
		return new JAXBElement<UpdateSignatureInstructionType>(_AddOcspResponse_QNAME,
				UpdateSignatureInstructionType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link SignatureObjectsType }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "SignatureObjects")
	public JAXBElement<SignatureObjectsType> createSignatureObjects(SignatureObjectsType value) {
		return new JAXBElement<SignatureObjectsType>(_SignatureObjects_QNAME, SignatureObjectsType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "detail")
	public JAXBElement<String> createDetail(String value) {
		// Overloads createDetail(): this one wraps a plain String as the global detail element,
		// while createDetail() builds the Detail object used by MobileIDFaultType.
		return new JAXBElement<String>(_Detail_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDAPTransID")
	public JAXBElement<String> createMobileIDAPTransID(String value) {
		return new JAXBElement<String>(_MobileIDAPTransID_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AddRevocationInformationType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "AddRevocationInformation")
	public JAXBElement<AddRevocationInformationType> createAddRevocationInformation(AddRevocationInformationType value) {
		return new JAXBElement<AddRevocationInformationType>(_AddRevocationInformation_QNAME,
				AddRevocationInformationType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CertificateRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "CertificateRequest")
	public JAXBElement<CertificateRequestType> createCertificateRequest(CertificateRequestType value) {
		return new JAXBElement<CertificateRequestType>(_CertificateRequest_QNAME, CertificateRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "APTransID")
	public JAXBElement<String> createAPTransID(String value) {
		return new JAXBElement<String>(_APTransID_QNAME, String.class, null, value);
	}

}
