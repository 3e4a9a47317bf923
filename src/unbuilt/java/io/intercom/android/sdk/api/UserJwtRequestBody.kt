package io.intercom.android.sdk.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

/**
 * Reads and rewrites the `intercom_user_jwt` field of the replayable JSON and multipart API
 * request bodies. A body that cannot be identified yields null and is never altered, and a
 * failed replacement leaves it unaltered.
 */
internal object UserJwtRequestBody {

    fun readJwt(request: Request): String? {
        val body = request.replayableBody() ?: return null
        return if (body is MultipartBody) {
            body.parts.firstOrNull(MultipartBody.Part::isJwtField)?.body?.readUtf8()
        } else {
            // A JSON null, object or array under the field yields null.
            body.jsonObject()?.get(JWT_FIELD)?.takeIf(JsonElement::isJsonPrimitive)?.asString
        }
    }

    fun withJwt(request: Request, jwt: String): Request? {
        val body = request.replayableBody() ?: return null
        val replacement = if (body is MultipartBody) {
            body.withJwt(jwt)
        } else {
            body.jsonObject()?.let {
                // Only a body that already carries the field is rewritten.
                if (!it.has(JWT_FIELD)) return@let null
                it.addProperty(JWT_FIELD, jwt)
                // The body is re-serialised from the parsed object, so whitespace may differ; the
                // content type is kept.
                it.toString().toRequestBody(body.contentType())
            }
        } ?: return null
        return request.newBuilder().method(request.method, replacement).build()
    }

    /**
     * Reading writes the whole body into a buffer, so one-shot and duplex bodies are skipped
     * rather than consumed.
     */
    private fun Request.replayableBody(): RequestBody? =
        body?.takeIf { !it.isOneShot() && !it.isDuplex() }

    private fun RequestBody.jsonObject(): JsonObject? =
        if (contentType()?.subtype != "json") {
            null
        } else {
            try {
                JsonParser.parseString(readUtf8())
                    .takeIf(JsonElement::isJsonObject)
                    ?.asJsonObject
            } catch (e: Exception) {
                // An unreadable or malformed body has no field to read.
                null
            }
        }

    // Only the part named by JWT_FIELD is replaced; other parts are copied unchanged.
    private fun MultipartBody.withJwt(jwt: String): MultipartBody? {
        if (parts.none(MultipartBody.Part::isJwtField)) return null
        // Same boundary and type, so the content type sent with the rebuilt body is unchanged.
        val builder = MultipartBody.Builder(boundary).setType(type)
        parts.forEach { part ->
            if (part.isJwtField()) {
                builder.addPart(part.headers, jwt.toRequestBody(part.body.contentType()))
            } else {
                builder.addPart(part)
            }
        }
        return builder.build()
    }

    private fun MultipartBody.Part.isJwtField(): Boolean =
        headers?.get("Content-Disposition")?.contains("name=\"$JWT_FIELD\"") == true

    private fun RequestBody.readUtf8() = Buffer().also(::writeTo).readUtf8()

    private const val JWT_FIELD = "intercom_user_jwt"
}
