package com.dalrerel.cloudcoach.business.payment.model

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel

/** Products of a project to collect payment for: the same rows as the invoice product picker. */
typealias InvoiceCollectionProductModel = InvoiceSelectProductModel
