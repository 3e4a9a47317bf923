package io.intercom.android.sdk.api

import com.intercom.twig.Twig
import io.intercom.android.sdk.identity.UserJwtRefresher
import io.intercom.android.sdk.logger.LumberMill
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Replays a request whose user JWT was rejected with `intercom_user_jwt_expired`, after
 * refreshing the JWT through the [refresher]. Applications without a registered provider have
 * nothing to refresh with and never see a caller-constructed request changed.
 */
internal class UserJwtExpiryInterceptor(
    private val refresher: UserJwtRefresher,
    private val twig: Twig = LumberMill.getLogger(),
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Taken once before any send, so the pre-send refresh and the post-rejection refresh use
        // the same fingerprint.
        val fingerprint = refresher.currentFingerprint()
        var replay: Request? = null

        // A JWT the refresher already considers stale is refreshed before it is sent.
        request.jwtIfRefreshable()
            ?.takeIf { refresher.shouldRefreshBeforeSending(it) }
            ?.let { expired -> replay = withRefreshedJwt(chain, request, expired, fingerprint) }

        val sent = replay ?: request
        val response = chain.proceed(sent)
        // Only a 400 whose body names the expired code is retried; every other response is
        // returned untouched.
        if (response.code != HTTP_BAD_REQUEST || !response.isUserJwtExpired()) {
            return response
        }

        // Reads from `sent`, so after a pre-send refresh the refreshed JWT is the one reported
        // expired. Null (no provider, no JWT, failed or unchanged refresh) returns the rejection
        // as-is.
        val next = sent.jwtIfRefreshable()?.let { withRefreshedJwt(chain, sent, it, fingerprint) } ?: run {
            twig.w(
                "Intercom rejected a request because the user JWT has expired. Call Intercom.client().setUserJwt() " +
                    "with a fresh token, or register a provider with Intercom.client().setUserJwtProvider()."
            )
            return response
        }

        twig.i("Replaying a request with a refreshed user JWT")
        // The rejected response is discarded, so it is closed before the single replay; a second
        // rejection is returned, not retried.
        response.close()
        return chain.proceed(next)
    }

    // Only requests with a registered provider carry a JWT worth refreshing.
    private fun Request.jwtIfRefreshable(): String? =
        if (refresher.provider == null) null else UserJwtRequestBody.readJwt(this)

    private fun withRefreshedJwt(
        chain: Interceptor.Chain,
        request: Request,
        expiredJwt: String,
        fingerprint: String,
    ): Request? {
        val refreshed = refresher.refresh(expiredJwt, fingerprint) { chain.call().isCanceled() }
        // A call cancelled while the refresh was running fails as cancelled instead of being replayed.
        if (chain.call().isCanceled()) throw IOException("Canceled")
        // A null refresh, or one returning the same expired JWT, produces no replay.
        return refreshed?.takeIf { it != expiredJwt }?.let { UserJwtRequestBody.withJwt(request, it) }
    }

    private fun Response.isUserJwtExpired(): Boolean = try {
        // `peekBody` leaves the body readable by the caller and reads at most 16 × 1024 = 16384
        // bytes.
        parseServerErrorCode(peekBody(MAX_ERROR_BODY_BYTES).string()) == "intercom_user_jwt_expired"
    } catch (e: IOException) {
        // Reading the error body is incidental; an unreadable body is treated as not expired.
        false
    }

    private companion object {
        const val HTTP_BAD_REQUEST = 400

        // Upper bound on the error body read when checking for expiry.
        const val MAX_ERROR_BODY_BYTES = 16 * 1024L
    }
}
