/*
 * Exception subclass that carries only a message string, without a cause.
 */
package com.pelmetix.xcore.data.repository

class LoginFailedException(message: String) : Exception(message)
