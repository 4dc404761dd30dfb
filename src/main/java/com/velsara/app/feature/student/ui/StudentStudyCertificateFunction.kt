/*
 * Wraps a StudentPortalStore as a one-argument function value, letting UI code pass the
 * certificate handler around directly.
 */
package com.velsara.app.feature.student.ui

import com.velsara.app.core.ui.portal.CertificateDto
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StudentPortalStore.openCertificate]. */
internal class StudentStudyCertificateFunction(
    store: StudentPortalStore,
) : (CertificateDto) -> Unit,
    FunctionReferenceImpl(1, store, StudentPortalStore::class.java, "openCertificate", "openCertificate(Lcom/velsara/app/core/ui/portal/CertificateDto;)V", 0) {
    /**
     * Casts the bound receiver back to the store and forwards the certificate unchanged; it does
     * nothing else.
     */
    override fun invoke(certificate: CertificateDto) {
        (receiver as StudentPortalStore).openCertificate(certificate)
    }
}
