/*
 * A plain Exception subclass that takes only a message.
 */
package com.pelmetix.xcore.data.repository

class SessionExpiredException(message: String) : Exception(message)
