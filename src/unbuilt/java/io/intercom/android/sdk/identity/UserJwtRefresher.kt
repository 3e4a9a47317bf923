package io.intercom.android.sdk.identity

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.intercom.twig.Twig
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomUserJwtCallback
import io.intercom.android.sdk.IntercomUserJwtProvider
import io.intercom.android.sdk.logger.LumberMill
import io.intercom.android.sdk.m5.data.IntercomDataLayer
import io.intercom.android.sdk.models.AppLifecycleState
import io.intercom.android.sdk.utilities.commons.TimeProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Drives the host-app [IntercomUserJwtProvider] contract. Holds the single in-flight refresh
 * so concurrent calls piggyback on the same outcome, and throttles retries when the host app
 * returns a bad JWT.
 *
 * Two refresh triggers:
 *  - **Proactive:** [shouldRefreshBeforeSending] decides whether a JWT is near enough to expiry
 *    to refresh before sending.
 *  - **Reactive:** [refresh] replaces a JWT that was rejected.
 *
 * `lock` guards [pending], [completed], [coolDownUntilMillis], [coolDownFingerprint].
 * [applyJwt] runs outside the lock.
 *
 * A provider callback arriving after its claim has expired is still accepted once, and is
 * stored against the `staleJwt` and fingerprint the claim was issued for.
 */
internal class UserJwtRefresher(
    private val userIdentity: UserIdentity,
    private val isAppInForeground: () -> Boolean,
    private val applyJwt: (jwt: String, fingerprint: String, staleJwt: String) -> Unit,
    private val timeProvider: TimeProvider = TimeProvider.SYSTEM,
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
    private val isOnMainThread: () -> Boolean =
        { Looper.myLooper() == Looper.getMainLooper() },
    private val runOnMainThread: (Runnable) -> Unit =
        { Handler(Looper.getMainLooper()).post(it) },
    private val twig: Twig = LumberMill.getLogger(),
) {

    companion object {
        const val PROACTIVE_REFRESH_WINDOW_MILLIS = 60_000L
        const val PROVIDER_TIMEOUT_MILLIS = 10_000L
        const val FAILURE_COOL_DOWN_MILLIS = 30_000L

        private const val CANCELLATION_POLL_MILLIS = 100L

        /**
         * Callable as a static method from Java.
         */
        @JvmStatic
        fun create(userIdentity: UserIdentity, dataLayer: IntercomDataLayer): UserJwtRefresher =
            UserJwtRefresher(
                userIdentity = userIdentity,
                isAppInForeground = {
                    dataLayer.hostAppState.value.lifecycleState ==
                        AppLifecycleState.FOREGROUND
                },
                applyJwt = { jwt, fingerprint, replacing ->
                    Intercom.client().applyRefreshedUserJwt(jwt, fingerprint, replacing)
                },
            )
    }

    @Volatile
    var provider: IntercomUserJwtProvider? = null

    private val lock = Any()

    /**
     * The in-flight refresh, if any.
     */
    private var pending: PendingRefresh? = null

    /**
     * The most recent win. Read before ever claiming so a repeated rejection of the same JWT
     * short-circuits onto an answer the app already has, rather than asking the host for another JWT.
     *
     * Clearing [pending] does NOT clear this. Only [onUserJwtSet] invalidates it.
     */
    private var completed: CompletedRefresh? = null
    // Time on the elapsedRealtime clock before which start refuses new claims for
    // coolDownFingerprint.
    private var coolDownUntilMillis = 0L
    private var coolDownFingerprint = ""

    /**
     * Whether [jwt] expires within [PROACTIVE_REFRESH_WINDOW_MILLIS] and should be refreshed
     * before sending. Returns false when no provider is registered or the JWT has no readable expiry.
     */
    fun shouldRefreshBeforeSending(jwt: String): Boolean {
        if (provider == null) return false
        val expiresAtMillis = JwtClaims.expiresAtMillis(jwt) ?: return false
        // Example: expiry 45 000 ms away gives true, 90 000 gives false; an already expired JWT
        // gives a negative gap and true.
        return expiresAtMillis - timeProvider.currentTimeMillis() <= PROACTIVE_REFRESH_WINDOW_MILLIS
    }

    /**
     * The user the SDK is currently identified as.
     */
    fun currentFingerprint(): String = userIdentity.getFingerprint()

    /**
     * Resolves a JWT for ([fingerprint]), replacing [staleJwt]. If the current token has not
     * changed, asks the provider and waits up to [PROVIDER_TIMEOUT_MILLIS] for an answer. Bails
     * early when [isCanceled] flips true. Concurrent callers for the same fingerprint share the
     * in-flight outcome.
     *
     * @return a fresh JWT for [fingerprint], or null: no provider registered, no token set,
     *   called on the main thread, the app is not in the foreground, the wait timed out, the
     *   fetch failed, the cool-down short-circuited, or the user changed.
     */
    fun refresh(staleJwt: String, fingerprint: String, isCanceled: () -> Boolean): String? {
        // An empty fingerprint never gets a refresh.
        if (fingerprint.isEmpty()) return null

        // Read the fingerprint and the token as one snapshot so a logout in between can't pair
        // a token with the wrong user.
        val currentJwt = synchronized(userIdentity) {
            // The user changed -- nothing to refresh for.
            if (userIdentity.getFingerprint() != fingerprint) return null
            userIdentity.getJwt()
        }
        // No JWT set for this user: nothing to retry on or wait for.
        if (currentJwt == null) return null

        // The token already changed -- retry right away with it.
        if (currentJwt.isNotEmpty() && currentJwt != staleJwt) return currentJwt
        // The provider is called on the main thread and the wait below blocks for up to
        // PROVIDER_TIMEOUT_MILLIS, so never wait on the main thread.
        if (isOnMainThread()) return null

        val ref: PendingRefresh?
        synchronized(lock) {
            var pendingRefresh = pending
            // Expire an overdue claim first so a hung provider can't hold the slot past its
            // deadline.
            if (pendingRefresh != null && elapsedRealtime() >= pendingRefresh.deadlineMillis) {
                expireLocked(pendingRefresh)
                pendingRefresh = null
            }
            // An earlier claim resolved for this same stale JWT. Hand out ITS result instead of
            // asking the host for another JWT.
            val completedRefresh = completed
            if (completedRefresh != null &&
                completedRefresh.staleJwt == staleJwt &&
                completedRefresh.fingerprint == fingerprint
            ) {
                return completedRefresh.jwt
            }
            // A claim made for a different user is released so its waiters return.
            val superseded = pendingRefresh?.takeIf { it.fingerprint != fingerprint }
            if (superseded != null) abandonLocked(superseded)
            // Join a claim for the same user, or start a new one.
            ref = pending ?: start(staleJwt, fingerprint)
        }
        // start declined: no provider, background, or cool-down.
        if (ref == null) return null
        val resolved = await(ref, isCanceled)
        // Re-check the fingerprint in case something logged out while we were waiting -- a
        // valid-looking JWT from an old login must not be used.
        return if (resolved != null && userIdentity.getFingerprint() == fingerprint) resolved else null
    }

    /**
     * Completes a pending refresh with a JWT the host app set directly.
     * Clears cool-down and the completion cache so the next refresh asks the provider again.
     */
    fun onUserJwtSet(jwt: String) {
        val pendingRefresh = synchronized(lock) {
            // The host supplied a JWT, so an earlier failure must not block the next refresh.
            coolDownUntilMillis = 0L
            completed = null
            pending
        }
        if (pendingRefresh == null) return
        // Waiters on the pending claim receive the host's JWT; an empty or unchanged one starts
        // the cool-down.
        complete(pendingRefresh, jwt, fromProvider = false)
    }

    /**
     * Claims the slot and kicks off the fetch on the main thread. Returns null when there is no
     * provider, the app is not in the foreground, or the cool-down is still active.
     */
    private fun start(
        staleJwt: String,
        fingerprint: String,
    ): PendingRefresh? {
        val activeProvider = provider ?: return null
        if (!isAppInForeground()) return null
        // The cool-down blocks only the fingerprint that failed; another user can still claim.
        if (fingerprint == coolDownFingerprint && elapsedRealtime() < coolDownUntilMillis) {
            // Cool-down still active after a recent failure -- see [FAILURE_COOL_DOWN_MILLIS].
            return null
        }
        // Deadline on elapsedRealtime, so wall-clock changes don't shorten or stretch the wait.
        val ref = PendingRefresh(staleJwt, fingerprint, elapsedRealtime() + PROVIDER_TIMEOUT_MILLIS)
        pending = ref
        runOnMainThread(
            Runnable {
                try {
                    activeProvider.provideUserJwt(Callback(ref))
                } catch (e: Exception) {
                    twig.e("The user JWT provider threw an exception: ${e.message}")
                    // A throwing provider counts as a failed answer and starts the cool-down.
                    complete(ref, jwt = null, fromProvider = true)
                }
            },
        )
        return ref
    }

    private fun complete(
        ref: PendingRefresh,
        jwt: String?,
        fromProvider: Boolean,
    ) {
        var providerJwt: String? = null
        synchronized(lock) {
            // Identity check: the claim was expired, abandoned or already completed. Only a
            // timed-out claim's first provider answer is still taken; an abandoned claim has
            // timedOut false, so its answer is dropped.
            if (pending !== ref) {
                // The claim already timed out: still accept the provider's first answer for it,
                // if that answer is usable.
                if (ref.timedOut &&
                    !ref.answered &&
                    fromProvider
                ) {
                    ref.answered = true
                    // An empty or unchanged late answer is ignored without touching the cool-down
                    // that expireLocked already set.
                    val late = if (jwt.isNullOrEmpty() || jwt == ref.staleJwt) null else jwt
                    if (late != null) {
                        // A usable late answer lifts the cool-down started at expiry, so the next
                        // refresh can ask the provider again.
                        coolDownUntilMillis = 0L
                        completed = CompletedRefresh(ref.staleJwt, ref.fingerprint, late)
                    }
                    providerJwt = late
                }
            } else {
                pending = null
                ref.answered = true

                // Empty, unchanged, or for a user who is no longer identified: treat as a
                // failure and start the cool-down.
                val fresh =
                    if (jwt.isNullOrEmpty() || jwt == ref.staleJwt || userIdentity.getFingerprint() != ref.fingerprint) {
                        null
                    } else {
                        jwt
                    }
                if (fresh == null) {
                    // Unlike expiry, a failed answer starts the cool-down from when it arrives.
                    coolDownUntilMillis = elapsedRealtime() + FAILURE_COOL_DOWN_MILLIS
                    coolDownFingerprint = ref.fingerprint
                } else {
                    completed = CompletedRefresh(ref.staleJwt, ref.fingerprint, fresh)
                }
                ref.result = fresh
                // A JWT the host set through onUserJwtSet is handed to waiters but never passed to
                // applyJwt.
                if (fromProvider) providerJwt = fresh
            }
        }
        // Only JWTs that came from the provider are applied here.
        providerJwt?.let { applyJwt(it, ref.fingerprint, ref.staleJwt) }
        // Outside the lock so waiters wake after applyJwt. For a late answer the latch is already
        // at zero, and counting down again does nothing.
        ref.latch.countDown()
    }

    private fun expireLocked(ref: PendingRefresh) {
        twig.w("The user JWT provider did not respond within ${PROVIDER_TIMEOUT_MILLIS / 1000}s")
        ref.timedOut = true
        pending = null
        // Cool-down is measured from the deadline, not from now.
        coolDownUntilMillis = ref.deadlineMillis + FAILURE_COOL_DOWN_MILLIS
        coolDownFingerprint = ref.fingerprint
        ref.result = null
        ref.latch.countDown()
    }

    /**
     * Vacates the slot for a claim made for a different user and releases its waiters with
     * no result.
     */
    private fun abandonLocked(ref: PendingRefresh) {
        pending = null
        ref.result = null
        ref.latch.countDown()
    }

    private fun await(
        ref: PendingRefresh,
        isCanceled: () -> Boolean,
    ): String? {
        try {
            // Wakes every CANCELLATION_POLL_MILLIS to check cancellation and the deadline; returns
            // true once the claim is settled.
            while (!ref.latch.await(CANCELLATION_POLL_MILLIS, TimeUnit.MILLISECONDS)) {
                if (isCanceled()) return null
                if (elapsedRealtime() >= ref.deadlineMillis) {
                    synchronized(lock) {
                        // Another thread may already have completed or abandoned this claim;
                        // expire only if it still holds the slot.
                        if (pending === ref) expireLocked(ref)
                    }
                }
            }
        } catch (e: InterruptedException) {
            // Restore the interrupt flag so callers up the stack still see it.
            Thread.currentThread().interrupt()
            return null
        }
        return ref.result
    }

    private class PendingRefresh(
        val staleJwt: String,
        val fingerprint: String,
        val deadlineMillis: Long,
    ) {
        // answered and timedOut are read and written under the refresher's lock; the latch
        // signals when the result is ready.
        val latch = CountDownLatch(1)
        /**
         * Set once the claim is settled by an answer, so a second callback can't be taken as a
         * late answer.
         */
        var answered = false
        var timedOut = false

        /**
         * Written before the latch is counted down and read by waiters after it.
         */
        @Volatile var result: String? = null
    }

    /**
     * The outcome of a refresh that already won the claim. A settled answer, not a countdown --
     * it is handed out as the result, never waited on.
     */
    private class CompletedRefresh(
        val staleJwt: String,
        val fingerprint: String,
        val jwt: String,
    )

    // Inner so the callback can reach complete on this refresher; either method may be called from
    // any thread.
    private inner class Callback(private val ref: PendingRefresh) : IntercomUserJwtCallback {

        override fun onSuccess(jwt: String) {
            complete(ref, jwt, fromProvider = true)
        }

        override fun onFailure() {
            complete(ref, jwt = null, fromProvider = true)
        }
    }
}
