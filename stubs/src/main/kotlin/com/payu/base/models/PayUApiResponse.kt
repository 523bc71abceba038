// Stand-in for the core library's PayUApiResponse: a cached API result and the listener waiting for it.
package com.payu.base.models

class PayUApiResponse<T>(
    listener: ((Nothing) -> Any?)?,
    failure: Boolean,
    var response: T,
) {
    // Callers store listeners typed for a related payload (a mode list for a placeholder option
    // list), so any function is accepted and kept as a listener of T.
    @Suppress("UNCHECKED_CAST")
    var listener: ((T) -> Any?)? = listener as ((T) -> Any?)?

    // The second constructor argument: true while the request behind this record is still running.
    var inProgress: Boolean = failure
}
