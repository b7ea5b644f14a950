/*
 * Checks how the DSP engine payloads are delivered to a guest and how a few DSP settings behave.
 * The test generates a fresh RSA key pair and sends its public half. Each payload comes back
 * AES-GCM encrypted, with its AES key RSA-wrapped for that public key, and the private helper open
 * reverses both layers. It also checks the reported version numbers, that an invalid key fails,
 * and the library-state flow. The second test checks the sound-check clip list and which clip is
 * chosen for a factory preset.
 */
package com.fentatec.neuromultiplatform.domain.usecases.dsp

import com.fentatec.neuromultiplatform.data.repo.DSPLibraryState
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDSPAndroidLibraryVersionUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDSPLibUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDSPLibraryStateUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDSPMacOSLibraryVersionUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDSPWindowsLibraryVersionUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetSystemObjectUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetSystemWindowsObjectUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.SetDSPLibraryStateUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DspDeliveryJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /** What a caller holding [key] reads from an encrypted payload. */
    private fun open(payload: String, encryptedKey: String, key: PrivateKey): String {
        // Unwraps the AES key with RSA-OAEP using SHA-1 and MGF1, which is the padding the wrapped
        // key must have been made with.
        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding").apply { init(Cipher.DECRYPT_MODE, key) }
        val aesKey = SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(encryptedKey)), "AES")
        val data = Base64.getDecoder().decode(payload)
        // The payload layout is a 12-byte GCM nonce followed by the ciphertext with its 128-bit
        // tag. doFinal checks the tag and throws if the key or data is wrong.
        val aes = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(128, data, 0, 12)) }
        // Decrypts only the bytes after the nonce. String(ByteArray) decodes with the platform
        // default charset.
        return String(aes.doFinal(data, 12, data.size - 12))
    }

    @Test
    fun `the engine payloads come encrypted for the caller's key, with their versions`() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // The public key is sent as Base64 of its X.509 encoding, which is what PublicKey.encoded
        // returns for RSA.
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)

        with(GetDSPLibUseCase().execute(publicKey).getOrThrow()) {
            assertEquals("stand-in DSP library for android, version 3", open(library, encryptedKey, keys.private))
        }
        // isX86 selects between the two macOS builds of the system object. The false case below
        // gets the arm64 one.
        with(GetSystemObjectUseCase().execute(publicKey, isX86 = true).getOrThrow()) {
            assertEquals("stand-in system object for macos x86, version 2", open(systemObject, encryptedKey, keys.private))
        }
        with(GetSystemObjectUseCase().execute(publicKey, isX86 = false).getOrThrow()) {
            assertEquals("stand-in system object for macos arm64, version 2", open(systemObject, encryptedKey, keys.private))
        }
        // The Windows use case returns its payload in the systemObject field, like the macOS one.
        with(GetSystemWindowsObjectUseCase().execute(publicKey).getOrThrow()) {
            assertEquals("stand-in DSP library for windows, version 4", open(systemObject, encryptedKey, keys.private))
        }
        // The reported versions agree with the numbers in the decrypted payloads above: Android 3,
        // macOS 2, Windows 4.
        assertEquals(listOf(3, 2, 4), listOf(
            GetDSPAndroidLibraryVersionUseCase().execute().getOrThrow(),
            GetDSPMacOSLibraryVersionUseCase().execute().getOrThrow(),
            GetDSPWindowsLibraryVersionUseCase().execute().getOrThrow(),
        ))
        // A string that is not a Base64 public key gives a failed Result instead of throwing.
        assertTrue(GetDSPLibUseCase().execute("not a key").isFailure)

        // Loading is the state before anything has been set. After the set, the same flow's first
        // emission is LoadedSuccessfully.
        assertEquals(DSPLibraryState.Loading, GetDSPLibraryStateUseCase().execute().first())
        SetDSPLibraryStateUseCase().execute(DSPLibraryState.LoadedSuccessfully)
        assertEquals(DSPLibraryState.LoadedSuccessfully, GetDSPLibraryStateUseCase().execute().first())
    }

    @Test
    fun `sound-check clips, the whole list and the clip chosen for a preset of each product`() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        val clips = GetAllDspClipsUseCase().execute()
        // The clips come back with ids 1 through 22, in order.
        assertEquals((1..22).toList(), clips.map { it.id })
        assertEquals("Funky Melodic", clips.first().displayName)

        val preset = (GetFactoryPresetsUseCase().execute() as Result.Success).value!!.first()
        val optimal = GetOptimalClipIdUseCase()
        assertEquals(11, optimal.execute(preset)) // 263 without both voices' controls
        // Changing only the product id to 270 changes the chosen clip to 5.
        assertEquals(5, optimal.execute(preset.copy(pedalInfo = preset.pedalInfo.copy(productId = 270))))
        // An explicit defaultClipId on the preset wins over the product-based choice.
        assertEquals(7, optimal.execute(preset.copy(defaultClipId = 7)))
    }
}
