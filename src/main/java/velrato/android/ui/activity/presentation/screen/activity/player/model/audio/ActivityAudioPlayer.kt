package velrato.android.ui.activity.presentation.screen.activity.player.model.audio

import android.media.MediaPlayer
import javax.inject.Inject
import javax.inject.Singleton

/** Plays the audio of a training; it pauses while its screen is in the background. */
@Singleton
class ActivityAudioPlayer @Inject constructor() {

    /** The sound being played, set by the screen that starts it. */
    var mediaPlayer: MediaPlayer? = null

    private var pausedWhilePlaying = false

    fun pause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            // Set only when the player was actually playing, so resume never starts a sound that
            // was already paused or stopped.
            pausedWhilePlaying = true
        }
    }

    fun resume() {
        if (pausedWhilePlaying) {
            // Cleared before start, so a second resume without a pause in between does nothing.
            pausedWhilePlaying = false
            mediaPlayer?.start()
        }
    }
}
