/*
 * Builds the children of a certificate container node from one certificate provider. The provider
 * is queried twice, once with a selector set by setHasPrivateKey(true) and once with
 * setHasPrivateKey(false). Each certificate found is wrapped in a DefaultCertificateNode, flagged
 * as a key or not and never as trusted. Both result sets are merged and sorted together.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.cabaret.security.certstore.CertificateNodeTools;
import com.cabaret.security.certstore.CommonCertificateContainerNode;
import com.cabaret.security.certstore.DefaultCertificateNode;
import com.cabaret.security.certstore.ICertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CertificateProviderGroupNode extends CommonCertificateContainerNode {

  /**
   * Fixed at construction; every lookup reaches it through getCertificateProvider, so a subclass
   * overriding that getter changes the source for all nodes.
   */
  private final ICertificateProvider certificateProvider;

  public CertificateProviderGroupNode(ICertificateProvider certificateProvider) {
    this.certificateProvider = certificateProvider;
  }

  @Override
  protected List<ICertificateNode> basicGetChildren() {
    List<ICertificateNode> result = new ArrayList<>();
    {
      // First pass: nodes built from what this selector returns are flagged as keys.
      X509CertificateSelector selector = new X509CertificateSelector();
      selector.setHasPrivateKey(true);
      result.addAll(createNodes(selector, true, false));
    }
    {
      // Second pass uses a fresh selector with the flag false, so its nodes are not keys; neither
      // pass marks any node as trusted.
      X509CertificateSelector selector = new X509CertificateSelector();
      selector.setHasPrivateKey(false);
      result.addAll(createNodes(selector, false, false));
    }
    // Sorting after both passes makes the final order come from CertificateNodeTools.sort rather
    // than from which lookup ran first.
    CertificateNodeTools.sort(result);
    return result;
  }

  /**
   * Drains the provider's iterator into one new node per certificate, copying isKey and isTrusted
   * onto every node; an empty iterator yields an empty list.
   */
  protected List<ICertificateNode> createNodes(IX509CertificateFilter filter, boolean isKey,
      boolean isTrusted) {
    List<ICertificateNode> result = new ArrayList<>();
    Iterator<IX509Certificate> certificates = getCertificateProvider()
        .lookupCertificates(filter);
    while (certificates.hasNext()) {
      IX509Certificate certificate = (IX509Certificate) certificates.next();
      DefaultCertificateNode node = new DefaultCertificateNode(certificate);
      node.setKey(isKey);
      node.setTrusted(isTrusted);
      result.add(node);
    }
    return result;
  }

  public ICertificateProvider getCertificateProvider() {
    return certificateProvider;
  }

}
