package io.intercom.android.sdk.helpcenter.utils.networking

/**
 * Only network failures and 5xx server errors are retryable; e.g. 503 is, 404 isn't.
 */
fun NetworkResponse<*>.isRetryable(): Boolean = when (this) {
    is NetworkResponse.Success -> false
    is NetworkResponse.NetworkError -> true
    is NetworkResponse.ClientError -> false
    is NetworkResponse.ServerError -> code >= 500
}

/**
 * Matches the server's "expired" error code, not the token's own expiry.
 */
internal fun NetworkResponse<*>.isUserJwtExpired(): Boolean =
    this is NetworkResponse.ServerError && errorCode == "intercom_user_jwt_expired"
