/*
 * Handles ExoPlayer errors and playback state changes for one live stream, writing into Compose
 * state objects that the caller owns and shares. On an error, it first tries a one-time switch
 * from an .m3u8 URL to .ts and marks that host in hlsSupportStore. Failing that, it retries
 * transient failures up to three times by re-preparing the player. Otherwise it logs the error and
 * calls onFailed. State changes record when buffering began, clear that on ready, idle or ended,
 * and send a player_ready event only once while readyAlreadyReported stays false.
 */
package com.pelmetix.xcore.ui.player

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import com.pelmetix.xcore.data.local.HlsSupportStore
import com.pelmetix.xcore.data.repository.TelemetryClient

/**
 * Counters and flags live in MutableState passed in, so they outlive this listener and are reset
 * only by whoever owns them.
 */
internal class ExoPlayerListener(
    private val triedTsFallback: MutableState<Boolean>,
    private val sourceUrl: MutableState<String>,
    private val hlsSupportStore: HlsSupportStore,
    private val telemetryClient: TelemetryClient,
    private val streamId: Int,
    private val streamName: String,
    private val isTv: Boolean,
    private val player: ExoPlayer,
    private val retryCount: MutableState<Int>,
    private val onFailed: State<() -> Unit>,
    private val bufferingStartedAt: MutableState<Long?>,
    private val timeoutAlreadyReported: MutableState<Boolean>,
    private val readyAlreadyReported: MutableState<Boolean>,
    private val onRecovered: State<() -> Unit>
)
    : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        // HLS playlist could not be loaded or parsed: fall back once to the plain .ts stream
        if (error.errorCode in setOf(
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED,
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
            )
        ) {
            // The fallback runs at most once, while triedTsFallback is false; a URL not ending in
            // .m3u8 goes straight on to the retry check.
            if (!triedTsFallback.value && sourceUrl.value.endsWith(".m3u8", ignoreCase = true)) {
                triedTsFallback.value = true
                // Parsing errors and a null host are turned into null, and a blank host is
                // skipped, so markNoHls only ever gets a non-blank hostname.
                runCatching { Uri.parse(sourceUrl.value).host }.getOrNull()?.let { hostname ->
                    if (hostname.isNotBlank()) {
                        hlsSupportStore.markNoHls(hostname)
                    }
                }
                telemetryClient.warn(
                    tag = "PLAYER",
                    message = "live_fallback_m3u8_to_ts",
                    context = mapOf(
                        "stream_id" to streamId,
                        "stream_name" to streamName,
                        "reason" to "player_error",
                        "error_code_name" to error.errorCodeName,
                        "is_tv" to isTv
                    )
                )
                // For example, ".../live/5.m3u8" becomes ".../live/5.ts", and ".M3U8" goes the
                // same way, as the check above ignores case.
                sourceUrl.value = sourceUrl.value.dropLast(".m3u8".length) + ".ts"
                // Returning here skips both the retry and onFailed for this error, and retryCount
                // is left as it was.
                return
            }
        }
        // Walks the whole cause chain, not just the direct cause, since the reset exception may be
        // wrapped more than once.
        val playlistResetError = generateSequence(error.cause) { it.cause }.any { cause ->
            cause is HlsPlaylistTracker.PlaylistResetException
        }
        // Transient network / decoder errors are retried a few times before giving up
        if (
            playlistResetError ||
            error.errorCode in setOf(
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                PlaybackException.ERROR_CODE_DECODING_FAILED,
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
            )
        ) {
            // Counts 0, 1 and 2 pass, so attempts are reported as 1, 2 and 3; a fourth qualifying
            // error falls through to the final report. ERROR_CODE_IO_BAD_HTTP_STATUS reaches this
            // point once the fallback has been used or the URL is not .m3u8.
            if (retryCount.value < 3) {
                retryCount.value += 1
                telemetryClient.event(
                    type = "player_exo_retry",
                    data = mapOf(
                        "stream_id" to streamId,
                        "stream_name" to streamName,
                        "attempt" to retryCount.value,
                        "error_code_name" to error.errorCodeName,
                        "reason" to if (playlistResetError) "hls_playlist_reset" else "player_error",
                        "is_tv" to isTv
                    )
                )
                // Seeking to the default position before prepare puts a live stream back at its
                // live edge instead of the position where it failed.
                try {
                    player.seekToDefaultPosition()
                    player.prepare()
                } catch (e: Exception) {
                }
                return
            }
        }
        // Reached for non-retryable codes or once retries are used up; the context records how
        // many retries ran and whether the .ts fallback was tried.
        telemetryClient.error(
            tag = "PLAYER",
            message = "player_exo_error",
            throwable = error,
            context = mapOf(
                "stream_id" to streamId,
                "stream_name" to streamName,
                "error_code" to error.errorCode,
                "error_code_name" to error.errorCodeName,
                "error_message" to (error.message ?: ""),
                "retries" to retryCount.value,
                "tried_ts_fallback" to triedTsFallback.value,
                "is_tv" to isTv
            )
        )
        // The lambda is read from State at call time, so the caller's latest callback runs even if
        // it changed after this listener was built.
        onFailed.value.invoke()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // Only the first buffering entry is stamped, so repeated buffering callbacks do
                // not push the start time forward.
                if (bufferingStartedAt.value == null) {
                    bufferingStartedAt.value = System.currentTimeMillis()
                }
            }
            Player.STATE_READY -> {
                bufferingStartedAt.value = null
                // Reaching ready clears the timeout flag, so a later stall can be reported again.
                timeoutAlreadyReported.value = false
                if (!readyAlreadyReported.value) {
                    readyAlreadyReported.value = true
                    telemetryClient.event(
                        type = "player_ready",
                        data = mapOf(
                            "stream_id" to streamId,
                            "stream_name" to streamName,
                            "is_tv" to isTv
                        )
                    )
                }
                // Runs on every transition to ready, not only after an error.
                onRecovered.value.invoke()
            }
            Player.STATE_IDLE, Player.STATE_ENDED -> bufferingStartedAt.value = null
        }
    }
}
