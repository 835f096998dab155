/*
 * Plays a sound resource with a new MediaPlayer for each call, prepared asynchronously and started
 * as soon as it is ready. Each player is held in activePlayers while it plays, and on completion
 * it is released and removed. Overlapping calls therefore play at the same time, each on its own
 * player.
 */
package com.zalretro.passenger.util.shared.sound

import android.media.MediaPlayer
import android.net.Uri
import com.zalretro.common.util.ResourceHelper
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.Logger
import java.io.IOException

object SoundPlayer {
  private val activePlayers = mutableSetOf<MediaPlayer>()

  fun playSound(resource: Int) {
    val mediaPlayer = MediaPlayer()
    try {
      val uri = ResourceHelper.getResourceUri(SplytApplication.instance,
          resource)
      mediaPlayer.setDataSource(SplytApplication.instance, uri)
      mediaPlayer.setVolume(1.0f, 1.0f)
      mediaPlayer.setOnCompletionListener(CompletionListener(mediaPlayer, uri))
      mediaPlayer.setOnPreparedListener(PreparedListener(mediaPlayer))
      activePlayers.add(mediaPlayer)
      mediaPlayer.prepareAsync()
    } catch (e: IOException) {
      Logger.log(false, "Failed to play sound", e)
      mediaPlayer.release()
    }
  }

  private class CompletionListener(private val player: MediaPlayer, private val uri: Uri) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
      player.release()
      activePlayers.remove(player)
      Logger.log("Completed playing sounds %s", uri)
    }
  }

  private class PreparedListener(private val player: MediaPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer?) {
      player.start()
    }
  }
}
