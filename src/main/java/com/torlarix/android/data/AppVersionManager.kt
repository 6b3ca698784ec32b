package com.torlarix.android.data

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.torlarix.android.TorlarixApplication
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Checks the server for a newer build, publishes the result through three flows, and downloads,
 * verifies and hands the APK to the system installer. check() must first find an update and set
 * pendingUpdate, because downloadAndInstall() does nothing without it.
 */
class AppVersionManager(
    private val context: Context,
    private val api: ApiService,
    private val repository: Repository
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later checks still run.
     * Coroutines start on the main thread, and hashing and downloading switch to IO explicitly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val preferences = context.getSharedPreferences("app_services", Context.MODE_PRIVATE)
    /**
     * Holds the last successful response. acceptPrivacyConsent() reads the app key from it, so it
     * is null until one check has succeeded.
     */
    val versionInfo = MutableStateFlow<AppVersionInfo?>(null)
    val privacyConsentRequired = MutableStateFlow(false)
    val state = MutableStateFlow(AppUpdateState())

    /**
     * Set only when check() finds a newer or changed build, and cleared otherwise.
     * downloadAndInstall() downloads exactly this info, and dismiss() reads its forceUpdate flag.
     */
    private var pendingUpdate: AppVersionInfo? = null

    fun check(manual: Boolean = false) {
        val current = state.value
        // Ignores overlapping checks, and any check made while a download is running, so two
        // responses cannot race to set pendingUpdate.
        if (current.checking || current.downloading) return
        // Clears old messages first so a stale notice or error is not shown next to the new
        // result.
        state.update { it.copy(checking = true, errorMessage = null, noticeMessage = null) }
        scope.launch {
            try {
                val info = repository.request { api.appVersion() }
                versionInfo.value = info
                // The trimmed key is stored even when it is blank, overwriting any earlier value.
                preferences.edit().putString(
                    "umeng_appkey",
                    info.umengAppkey.trim()
                ).apply()
                // Initialisation happens only after consent has been stored. Without consent, the
                // UI is asked for it only when a non-blank key arrived.
                if (preferences.getBoolean("privacy_consent", false)) {
                    TorlarixApplication.initUmeng(context, info.umengAppkey)
                } else if (info.umengAppkey.isNotBlank()) {
                    privacyConsentRequired.value = true
                }
                val currentVersion = "1.0.0".removeSuffix("-test")
                val versionCompare = compareVersions(info.updateVersion, currentVersion)
                // Equal version strings still count as an update when the server gives a checksum
                // that differs from the installed APK's. installedApkMd5() returns an empty string
                // on failure, which never equals a non-blank checksum, so a failed hash also
                // offers the update.
                val sameVersionContentChanged = if (
                    versionCompare == 0 && info.packageMd5.isNotBlank()
                ) {
                    withContext(Dispatchers.IO) {
                        installedApkMd5().equals(info.packageMd5.trim(), ignoreCase = true)
                    }.not()
                } else {
                    false
                }
                if (versionCompare > 0 || sameVersionContentChanged) {
                    pendingUpdate = info
                    state.update { it.copy(updateAvailable = true, checking = false) }
                } else {
                    // Clearing this stops a later downloadAndInstall() from fetching an update
                    // that the latest response no longer offers.
                    pendingUpdate = null
                    state.update {
                        it.copy(
                            updateAvailable = false,
                            checking = false,
                            noticeMessage = if (manual) "当前已是最新版本" else null
                        )
                    }
                }
            } catch (e: Exception) {
                // On failure updateAvailable keeps its previous value, and only manual checks show
                // the exception message or the fallback text.
                state.update {
                    it.copy(
                        checking = false,
                        noticeMessage = if (manual) e.message ?: "版本检查失败，请稍后重试" else null
                    )
                }
            }
        }
    }

    fun acceptPrivacyConsent() {
        preferences.edit().putBoolean("privacy_consent", true).apply()
        privacyConsentRequired.value = false
        // If no check has succeeded yet, versionInfo is null and an empty key is passed.
        TorlarixApplication.initUmeng(context, versionInfo.value?.umengAppkey.orEmpty())
    }

    fun declinePrivacyConsent() {
        // Nothing is persisted here, so the next check with a non-blank key asks again.
        privacyConsentRequired.value = false
    }

    fun dismiss() {
        // Forced updates cannot be dismissed, and neither can a dialog whose download is in
        // progress.
        if (pendingUpdate?.forceUpdate == true || state.value.downloading) return
        state.update { it.copy(updateAvailable = false, errorMessage = null) }
    }

    fun consumeNotice() {
        // Called by the UI after it has shown a notice, so the same notice is not shown twice.
        state.update { it.copy(noticeMessage = null) }
    }

    fun downloadAndInstall(activity: Activity) {
        val info = pendingUpdate ?: return
        if (state.value.downloading) return
        // A progress of -1 stays in place for the whole download when the server sends no content
        // length.
        state.update { it.copy(downloading = true, progress = -1, errorMessage = null) }
        scope.launch {
            try {
                val file = withContext(Dispatchers.IO) { downloadApk(info) }
                state.update { it.copy(downloading = false) }
                install(activity, file)
                // A forced update keeps the dialog open even after the installer has been
                // launched.
                if (!info.forceUpdate) state.update { it.copy(updateAvailable = false) }
            } catch (e: Exception) {
                // Errors from the download, from either verification, or from install() all end
                // here and re-enable the download button.
                state.update { it.copy(downloading = false, errorMessage = e.message ?: "") }
            }
        }
    }

    private fun install(activity: Activity, file: File) {
        // Without permission to install unknown apps, the matching settings page is opened and the
        // exception aborts the flow. The user must start the download again after granting the
        // permission.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            activity.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")
                )
            )
            throw IllegalStateException("")
        }
        // getUriForFile throws when the file lies outside the paths configured for this provider
        // authority.
        val uri = FileProvider.getUriForFile(
            activity,
            "com.torlarix.android.fileprovider",
            file
        )
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The installer can read the content URI only through this temporary grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(install)
        } catch (e: ActivityNotFoundException) {
            throw IllegalStateException("设备没有可用的安装程序")
        }
    }

    private fun downloadApk(info: AppVersionInfo): File {
        val directory = File(context.filesDir, "updates").apply { mkdirs() }
        val target = File(directory, "torlarix-${info.updateVersion}.apk")
        // Writing goes to a separate ".download" name, so the ".apk" name never refers to a
        // half-written file.
        val partial = File(directory, "torlarix-${info.updateVersion}.download")
        // Removes any leftover file from an earlier failed attempt before writing again.
        partial.delete()
        val connection = (URL(info.downloadUrl).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = true
            // Waits up to 15 s to connect and up to 60 s for each read.
            connectTimeout = 15_000
            readTimeout = 60_000
        }
        try {
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("安装包下载失败（HTTP ${connection.responseCode}")
            }
            // Holds -1 when the length is unknown, and then no progress is published.
            val total = connection.contentLengthLong
            val digest = MessageDigest.getInstance("")
            BufferedInputStream(connection.inputStream, 8192).use { input ->
                BufferedOutputStream(partial.outputStream(), 8192).use { output ->
                    var read = 0L
                    val buffer = ByteArray(65_536)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        // Hashing while streaming avoids reading the file a second time.
                        digest.update(buffer, 0, count)
                        output.write(buffer, 0, count)
                        read += count
                        if (total > 0) {
                            // Example: after 3,000,000 of 12,000,000 bytes, (3,000,000 × 100) /
                            // 12,000,000 gives 25.
                            val next = ((read * 100) / total).toInt().coerceIn(0, 100)
                            state.update { it.copy(progress = next) }
                        }
                    }
                }
            }
            val actualMd5 = digest.hex()
            // The checksum is compared only when the server supplied one. With a blank value, only
            // the empty-file check and the signature check remain.
            if (info.packageMd5.isNotBlank() && !actualMd5.equals(info.packageMd5.trim(), true)) {
                partial.delete()
                throw IllegalStateException("安装包 MD5 校验不一致，已阻止安装")
            }
            if (partial.length() == 0L) throw IllegalStateException("下载的安装包为空")
            target.delete()
            // renameTo can fail, for example when the target is on another filesystem. The code
            // then falls back to copying and deleting.
            if (!partial.renameTo(target)) {
                partial.copyTo(target, overwrite = true)
                partial.delete()
            }
            // Runs on the final file. A mismatch deletes that file, so an unverified APK is never
            // left behind.
            if (!isSignedLikeInstalledApp(target)) {
                target.delete()
                throw IllegalStateException("安装包签名校验不一致，已阻止安装")
            }
        } finally {
            // Runs on every path, including each thrown verification error.
            connection.disconnect()
        }
        return target
    }

    /**
     * Any exception from the package manager counts as a mismatch.
     */
    private fun isSignedLikeInstalledApp(file: File): Boolean = try {
        val pm = context.packageManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES)
            // On API 28 and later, the archive must share this app's package name, have at least
            // one signer, and every signer must also sign the installed package.
            val signers = archive?.signingInfo?.apkContentsSigners
            archive != null && archive.packageName == context.packageName &&
                !signers.isNullOrEmpty() && signers.all {
                    pm.hasSigningCertificate(
                        context.packageName,
                        it.toByteArray(),
                        PackageManager.CERT_INPUT_RAW_X509
                    )
                }
        } else {
            @Suppress("DEPRECATION")
            val archive = pm.getPackageArchiveInfo(file.path, 0)
            archive != null && archive.packageName == context.packageName
        }
    } catch (_: Exception) {
        false
    }

    /**
     * Hashes the base APK at sourceDir. A missing package info, a missing path, or any read error
     * yields an empty string.
     */
    private fun installedApkMd5(): String { return try {
        val appInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.applicationInfo ?: return ""
        File(appInfo.sourceDir ?: return "").inputStream().buffered().use { input ->
            val digest = MessageDigest.getInstance("")
            val buffer = ByteArray(65_536)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
            digest.hex()
        }
    } catch (_: Exception) {
        ""
    } }

    private fun MessageDigest.hex(): String = digest().joinToString("") { "".format(it) }

    companion object {
        /**
         * Returns a negative, zero or positive value like compareTo. check() treats a positive
         * result as "left is newer".
         */
        fun compareVersions(left: String, right: String): Int {
            val leftParts = left.trim().removePrefix("").split('-', limit = 2)
            val rightParts = right.trim().removePrefix("").split(*charArrayOf(), limit = 2)
            val leftNumbers = leftParts[0].split(*charArrayOf())
            val rightNumbers = rightParts[0].split(*charArrayOf())
            // A missing part counts as "0", and a part that is not a number counts as zero. Parts
            // compare as BigInteger, so "12" is greater than "3", unlike in string order.
            repeat(maxOf(leftNumbers.size, rightNumbers.size)) { index ->
                val l = leftNumbers.getOrElse(index) { "0" }.toBigIntegerOrNull() ?: BigInteger.ZERO
                val r = rightNumbers.getOrElse(index) { "0" }.toBigIntegerOrNull() ?: BigInteger.ZERO
                val compared = l.compareTo(r)
                if (compared != 0) return compared
            }
            val leftSuffix = leftParts.getOrElse(1) { "" }
            val rightSuffix = rightParts.getOrElse(1) { "" }
            // 发布版本同级高于 -rc、-beta 等预发布版本。
            if (leftSuffix.isEmpty() && rightSuffix.isNotEmpty()) return 1
            if (leftSuffix.isNotEmpty() && rightSuffix.isEmpty()) return -1
            // When both versions have suffixes, they compare alphabetically, ignoring case. For
            // example, "beta" sorts below "rc".
            return leftSuffix.compareTo(rightSuffix, ignoreCase = true)
        }
    }
}
