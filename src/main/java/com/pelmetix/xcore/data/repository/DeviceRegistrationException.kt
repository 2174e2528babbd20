package com.pelmetix.xcore.data.repository

/**
 * Sealed, so a when over these subclasses can be exhaustive without an else branch. Every subclass
 * passes its cause through, null by default, so the underlying failure is kept.
 */
sealed class DeviceRegistrationException(
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    /** Backend rejected the code. User can re-enter a different one. */
    class InvalidCode(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)

    /**
     * The device cap for the code's plan is reached, so the activation
     * endpoint can't grant this device its own slot.
     */
    class LimitReached(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)

    /** The code's owner has no active plan. */
    class NoActivePlan(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)

    /** The code has no owner account. */
    class NoOwner(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)

    /** Network error — retry might work. */
    class Network(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)

    /** Anything else that was not mapped specifically. */
    class Unknown(message: String, cause: Throwable? = null) :
        DeviceRegistrationException(message, cause)
}
