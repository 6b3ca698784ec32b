/*
 * Builds a login request with an encrypted password: it fetches the server's Base64 X.509 RSA
 * public key through the repository, encrypts the UTF-8 password with OAEP, and sends the Base64
 * ciphertext.
 */
package com.torlarix.android.data

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

class LoginRsa(
    private val api: ApiService,
    private val repository: Repository,
) {
    /** Fetches the server's RSA public key and builds a login request with the password encrypted by it. */
    suspend fun request(account: String, password: String): LoginRequest {
        val key = repository.request { api.rsaPublicKey() }
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKey = keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(key.publicKey, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        // The explicit spec sets MGF1 to SHA-256 as well, so the server must decrypt with SHA-256
        // for both the OAEP digest and MGF1.
        cipher.init(
            Cipher.ENCRYPT_MODE,
            publicKey,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT),
        )
        // NO_WRAP keeps the ciphertext on one line with no newlines.
        val encrypted = Base64.encodeToString(cipher.doFinal(password.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return LoginRequest(account = account, password = encrypted, encrypted = true)
    }
}
