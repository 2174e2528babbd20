package com.pelmetix.xcore.data.repository

/** Exceção específica para DNS inválido */
class InvalidDnsException(message: String) : Exception(message)
