package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.AccountStatus

/** A conta respondeu ao login, mas não está ativa (expirada, banida, desativada...). */
class AccountStatusException(val status: AccountStatus) : Exception("Conta não ativa: $status")
