package com.dalrerel.cloudcoach.business.invoice.model

/** Products of a contract or project to invoice: the same rows as the invoice product picker. */
typealias InvoiceSelectNewProductModel = InvoiceSelectProductModel
