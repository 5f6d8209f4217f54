package com.obvizo.v2.core.common.music

import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.Settings

/**
 * The app's side of the player: what plays (a playlist of sounds and the one of it playing) and the
 * LiveData the screens observe. MusicService plays; it reports here and is asked through its session.
 */
object GBSoundPlayerManager {

    private val playerState = MutableLiveData(PlayerState(PlayerStatus.STOPPED, null))
    private val positionMillis = MutableLiveData(0L)
    private val soundEvents = MutableLiveData<SoundEventData>()

    val playerStateLiveData: LiveData<PlayerState> get() = playerState
    val currentSoundPositionMillis: LiveData<Long> get() = positionMillis
    val soundEventDispatcherLiveData: LiveData<SoundEventData> get() = soundEvents

    private var playlist: List<PlayerSound> = emptyList()
    private var index = 0

    /** The session of the running MusicService; null while it does not run. */
    var controller: MediaControllerCompat? = null

    val currentSoundPlaying: PlayerSound?
        get() = playlist.getOrNull(index)

    /** Plays the sound at the index of the playlist (the sounds of a page can be skipped through). */
    fun play(context: Context, sounds: List<PlayerSound>, position: Int) {
        playlist = sounds
        index = position
        val sound = currentSoundPlaying ?: return
        val session = controller
        if (session != null) {
            session.transportControls.playFromMediaId(sound.sectionId, null)
        } else {
            updateState(PlayerStatus.LOADING)
            ContextCompat.startForegroundService(context, Intent(context, MusicService::class.java))
        }
    }

    /** Plays a LIVE section's stream (its "url", under the backend when relative). */
    fun playLive(context: Context, sectionId: String) {
        val url = DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsUrl(sectionId))
        val title = Settings.getGbsettingsSectionsTitle(sectionId)
        // no item id: the notification's tap opens the app (its link to an item would be empty)
        play(context, listOf(PlayerSound(sectionId, null, sectionId, url, title, "", null, true)), 0)
    }

    fun pause() {
        controller?.transportControls?.pause()
    }

    fun seekTo(millis: Long) {
        controller?.transportControls?.seekTo(millis)
    }

    fun stop() {
        controller?.transportControls?.stop()
    }

    /** Moves through the playlist; the sound there, or null past either end. */
    fun skip(step: Int): PlayerSound? {
        if (index + step !in playlist.indices) return null
        index += step
        return currentSoundPlaying
    }

    fun hasNext(): Boolean = index + 1 < playlist.size

    fun hasPrevious(): Boolean = index > 0 && playlist.isNotEmpty()

    fun updateState(status: PlayerStatus) {
        playerState.value = PlayerState(status, currentSoundPlaying)
    }

    fun updatePosition(millis: Long) {
        positionMillis.value = millis
    }

    fun dispatchEvent(type: SoundEventType) {
        soundEvents.value = SoundEventData(type, currentSoundPlaying)
    }
}
