package com.dralavo.android.audiomemos.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* Audio file playback class.
*/
public abstract class AudioPlayer extends AudioEngine
    implements RecorderControl, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

  /**
   * Tag string used for every log entry written by this class.
   */
  private static final String Tag = "AudioPlayer";
  // Audio buffer length factor
  private static final double AudioTrackSizeFactor = 1.5;
  /**
   * Built lazily by createAudioTrack and released on reset, on a file change and on a rate change
   * while playing; null whenever the decoder path has no usable track.
   */
  private AudioTrack audioTrack;
  // Decoder for WAV files
  private RandomAccessAudioFile decoder;
  // Input buffers
  private byte[] byteBuffer;
  /**
   * Only allocated for 16-bit formats; it stays null for 8-bit files, and pumpAudio accepts that
   * case.
   */
  private short[] shortBuffer;
  // Media player for files the decoder cannot read
  private MediaPlayer mediaPlayer;
  // Flag to use decoder for audio file
  private boolean useDecoder;
  // Playback rate multiplier for decoder
  private double tempo;
  // Playback gain for decoder
  private double gain;
  // Converting mono to stereo
  private boolean monoToStereo;
  // Decimating stereo to mono
  private boolean decimate;
  // Sampling rate ratio
  private double rateRatio;
  // Start playing flag pending when media player cannot play immediately
  private boolean pendingPlay;
  // Is file prepared for playback
  private boolean prepared;

  /**
   * Audio player constructor.
   *
   * @param ctx The application context.
   */
  public AudioPlayer(Context ctx) { this(ctx, null); }

  /**
   * Audio player constructor.
   *
   * @param ctx 		 The application context.
   * @param file 	 The media file.
   */
  public AudioPlayer(Context ctx, File file) {
    super(ctx, file);
    mediaPlayer = null;
    // Normal speed; only setRate changes it, and only while the decoder is in use.
    tempo = 1.0;
  }

  /**
   * Compute input buffer size in bytes based on audio settings
   *
   * @param seconds Audio buffer length in seconds
   * @param format  Audio format
   * @return        Buffer size in bytes
   */
  private int computeBufferSize(double seconds, AudioSettings format) {
    // Rounds to a multiple of 4 bytes so the buffer always holds whole 16-bit stereo frames, e.g.
    // 0.1 s at 22050 B/s gives 2205, rounded to 2204.
    return (int)(4*Math.round(seconds*format.getBytesPerSecond()/4));
  }

  /**
   * Expand 1 mono channel to 2 stereo channels for 8-bit samples
   */
  private void expandMono8(byte[] src, int srcStart, int length) {
    // Works backwards in place so each source byte is read before its slot is overwritten; src
    // must have room for 2*length bytes, e.g. a b c becomes a a b b c c.
    for (int i = srcStart+length-1, j = 2*length+srcStart-1; i >= srcStart; i--, j -= 2)
      src[j] = src[j-1] = src[i];
  }

  /**
   * Expand 1 mono channel to 2 stereo channels for 16-bit samples
   */
  private void expandMono16(byte[] src, int srcStart, int srcLength, short dst[], int dstStart) {
    // Joins little-endian byte pairs and writes each sample to both channels, so dst needs one
    // short per input byte, e.g. 0x34 0x12 gives 0x1234 twice.
    for (int i = 0; i < srcLength-1; i += 2)
      dst[i + dstStart] = dst[i + 1 + dstStart] =
          (short)((int)(src[i + srcStart] & 0xFF) | (int)(src[i + 1 + srcStart] & 0xFF)*256);
  }

  /**
   * Decimate 2 stereo channels to 1 mono channel for 8-bit samples
   */
  private void keepLeftBytes(byte[] src, int srcStart, int srcLength) {
    // In place is possible because j never passes i; it keeps the first byte of each 2-byte frame.
    for (int i = srcStart, j = srcStart; i-srcStart < srcLength; i += 2, j++)
      src[j] = src[i];
  }

  /**
   * Decimate 2 stereo channels to 1 mono channel for 16-bit samples
   */
  private void keepLeftShorts(byte[] src, int srcStart, int srcLength, short dst[], int dstStart) {
    // Steps one 16-bit stereo frame (4 bytes) at a time and keeps its first sample, giving
    // srcLength/4 shorts.
    for (int i = 0; i < srcLength-1; i += 4)
      dst[i/4 + dstStart] =
          (short)((int)(src[i + srcStart] & 0xFF) | (int)(src[i + 1 + srcStart] & 0xFF)*256);
  }

  /**
   * Convert bytes to shorts.
   */
  private void bytesToShorts(byte[] src, int srcStart, int srcLength, short dst[], int dstStart) {
    // Gives srcLength/2 shorts; an odd trailing byte is dropped.
    for (int i = 0; i < srcLength-1; i += 2)
      dst[i/2 + dstStart] =
          (short)((int)(src[i + srcStart] & 0xFF) | (int)(src[i + 1 + srcStart] & 0xFF)*256);
  }

  /**
   * Prepare media player for playback.
   */
  private void preparePlayer(File file) {

    // Create media player
    if (mediaPlayer == null) {
      // Created once and reused; later files only reset it.
      mediaPlayer = new MediaPlayer();
      // Set stream type
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        mediaPlayer.setAudioAttributes(AudioAttributesHelper.getAudioAttributes());
      else
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // Set wake mode
      mediaPlayer.setWakeMode(getContext(), PowerManager.PARTIAL_WAKE_LOCK);
      // Set notification callbacks
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
    }
    // Clear player
    else
      mediaPlayer.reset();

    // Initialize flag
    prepared = false;
    // Prepare player for new file
    if (file != null) {
      try {
        // The player does not need the descriptor to stay open once setDataSource returns, so the
        // file is closed right away.
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Set data source
        mediaPlayer.setDataSource(f.getFD());
        f.close();
        // This is an async method which calls
        // onPrepared when data is ready
        mediaPlayer.prepareAsync();
      }
      catch (IOException e) {
        // A missing file is skipped silently; prepared stays false, so startPlayer keeps
        // deferring.
        if (!(e instanceof FileNotFoundException))
          Log.e(Tag, "", e);
      }
    }
  }

  /**
   * Transfer data from file to AudioTrack.
   *
   * Reads data from the decoder into the input buffer, converts it
   * and writes it to the audio track. Stops playback at end of file.
   */
  final void pumpAudio() {

    // Get decoder and buffers
    RandomAccessAudioFile decoder = getDecoder();
    // Each field is read once through its synchronized getter and used as a local, so a concurrent
    // reset nulling the field cannot null it in the middle of this pass.
    AudioTrack audioTrack = getAudioTrack();
    byte[] byteBuffer = getByteBuffer();
    short[] shortBuffer = getShortBuffer();

    // Check for valid data
    if (decoder == null || audioTrack == null || byteBuffer == null ||
        (shortBuffer == null && decoder.getFormat().bitsPerSample == 16))
      return;

    // Read data into input buffer
    int bytesRead = 0;
    try {
      bytesRead = byteBuffer.length;
      // Mono expansion doubles the data, so read at most half the buffer rounded down to an even
      // count, e.g. 1002 bytes allow 500.
      if (monoToStereo)
        bytesRead = (int)(2*Math.floor((double)bytesRead/4));
      bytesRead = decoder.read(byteBuffer, 0, bytesRead);
    }
    catch (IOException e) {

    }

    // Process audio data
    if (bytesRead > 0) {

      // Resample input data
      bytesRead = resampleBuffer(byteBuffer, 0, bytesRead, rateRatio, decoder.getFormat().bitsPerSample);

      // Apply gain
      if (gain != 1.0)
        applyGainWithLimiter(byteBuffer, 0, bytesRead, gain, decoder.getFormat().bitsPerSample);

      // 16-bit
      int bytesWritten;
      if (decoder.getFormat().bitsPerSample == 16) {
        // Ratio of input bytes to written samples
        double ratio = 1.0;
        // Expand to stereo
        if (monoToStereo) {
          // One short per input byte (two copies of each sample), so ratio stays 1.
          expandMono16(byteBuffer, 0, bytesRead, shortBuffer, 0);
        }
        // Decimate to mono
        else {
          if (decimate) {
            keepLeftShorts(byteBuffer, 0, bytesRead, shortBuffer, 0);
            // Decimation keeps one short per 16-bit stereo frame (4 input bytes).
            ratio = 4.0;
          }
          // Convert to shorts
          else {
            bytesToShorts(byteBuffer, 0, bytesRead, shortBuffer, 0);
            // Plain conversion gives one short per two input bytes.
            ratio = 2.0;
          }
        }
        // Number of samples to write
        int shortsRead = (int)(bytesRead/ratio);
        // Size must be integer multiple of channel count
        int spare = shortsRead % audioTrack.getChannelCount();
        // Drops a trailing partial frame so the track only gets whole frames, e.g. 3 shorts on a
        // stereo track write 2, and steps the file pointer back by the spare amount.
        if (spare != 0) {
          Log.w(Tag, "Audio file is corrupted");
          shortsRead -= spare;
          // Rewind file pointer to omit this offset
          try {
            decoder.seek(decoder.getFilePointer() - spare);
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Write short buffer to audio track
        bytesWritten = (int)(audioTrack.write(shortBuffer, 0, shortsRead)*ratio);
      }
      // 8-bit
      else {
        // Ratio of input bytes to written bytes
        double ratio = 1.0;
        if (monoToStereo || decimate) {
          if (decimate) {
            keepLeftBytes(byteBuffer, 0, bytesRead);
            // Decimation halves the output, e.g. 400 bytes read give 200 written.
            ratio = 2.0;
          }
          // Expand to stereo
          else {
            expandMono8(byteBuffer, 0, bytesRead);
            // Expansion doubles the output, e.g. 400 bytes read give 800 written.
            ratio = 0.5;
          }
        }
        // Number of bytes to write
        int bytesToWrite = (int)(bytesRead/ratio);
        // Size must be integer multiple of channel count
        int spare = bytesToWrite % audioTrack.getChannelCount();
        if (spare != 0) {
          Log.w(Tag, "Audio file is corrupted");
          bytesToWrite -= spare;
          // Rewind file pointer to omit this offset
          try {
            decoder.seek(decoder.getFilePointer() - spare);
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Write number of bytes to audio track
        bytesWritten = (int)(audioTrack.write(byteBuffer, 0, bytesToWrite)*ratio);
      }

      // Rewind file pointer for unwritten bytes
      if (bytesWritten < bytesRead) {
        try {
          // Moves the file back by the part the track did not accept, so it is read again next
          // pass, e.g. 4000 read and 3000 written seek back 1000.
          decoder.seek(decoder.getFilePointer() - bytesRead + bytesWritten);
        }
        catch (IOException e) {
        }
      }

      // Notify update position
      notifyListeners(4);
    }
    // End of file
    else {

      // Let the audio track play out the queued data
      try {
        // Four periods let the queued audio finish before halt stops and flushes the track, e.g. a
        // 0.1 s period sleeps 400 ms.
        Thread.sleep((long)(4*1000*getPeriodSeconds()));
      } catch (InterruptedException e) {
      }
      // eof true makes halt proceed even if the track has already stopped playing.
      halt(true, true);
    }
  }

  /**
   * Get decoder.
   */
  private synchronized RandomAccessAudioFile getDecoder() {
    return decoder;
  }

  /**
   * Get audio track.
   */
  private synchronized AudioTrack getAudioTrack() {
    return audioTrack;
  }

  /**
   * Get byte buffer.
   */
  private synchronized byte[] getByteBuffer() {
    return byteBuffer;
  }

  /**
   * Get short buffer.
   */
  private synchronized short[] getShortBuffer() {
    return shortBuffer;
  }

  /**
   * Create audio track for audio decoder.
   */
  private synchronized void createAudioTrack() {

    // Nothing to do if audio track exists or there is no decoder
    if (audioTrack != null || decoder == null)
      return;

    // Copy decoder format
    AudioSettings audioSettings = new AudioSettings(decoder.getFormat());
    // Get audio settings
    int sampleRate = (int)(audioSettings.sampleRate*tempo);
    // sampleRate already includes tempo, e.g. 44100 Hz at tempo 1.5 gives 66150 Hz; if that rate
    // is rejected, the block below plays at 44100 Hz with rateRatio 1.5. Any channel count other
    // than 1 is treated as stereo.
    int channels = audioSettings.channels == 1 ?
        AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    // Any bit depth other than 8 is treated as 16-bit.
    int encoding = audioSettings.bitsPerSample == 8 ?
        AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

    // Initialize buffer size
    int bufferSize = computeBufferSize(AudioTrackSizeFactor*tempo, audioSettings);
    // Get audio track minimum buffer size
    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
    // Do not resample yet
    rateRatio = 1;
    // Do not decimate yet
    decimate = false;

    // Try resampling if playback rate is not supported
    if (minBufferSize < 0 && tempo != 1.0) {
      // Resampling ratio
      rateRatio = (double)sampleRate/audioSettings.sampleRate;
      // Restore original rate
      sampleRate = (int)audioSettings.sampleRate;
      // Get new minimum buffer size at original rate
      minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
      // Recompute buffer size
      bufferSize = computeBufferSize(AudioTrackSizeFactor, audioSettings);
      // Compute new buffer size
      if (tempo < 1.0)
        bufferSize = (int)(4*Math.round((bufferSize/tempo)/4));
    }

    // Try stereo output if minimum buffer size not available
    if (minBufferSize < 0 && channels != AudioFormat.CHANNEL_OUT_STEREO) {
      // Convert mono to stereo
      monoToStereo = true;
      // Mono rejected at this rate, so the output becomes stereo and pumpAudio duplicates each
      // sample.
      channels = AudioFormat.CHANNEL_OUT_STEREO;
      // Get new minimum buffer size
      minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
      // Recompute buffer size
      bufferSize = computeBufferSize(AudioTrackSizeFactor*tempo, audioSettings);
    }
    else
      monoToStereo = false;

    // Use whatever is bigger
    minBufferSize = Math.max(bufferSize, minBufferSize);

    // Create native audio track
    try {
      // API 26 and later build the track from attributes and an AudioFormat; older releases use
      // the stream type constructor.
      if (Build.VERSION.SDK_INT >= 26)
        audioTrack = new AudioTrack(
            AudioAttributesHelper.getAudioAttributes(),
            new AudioFormat.Builder(audioSettings.toAudioFormat(true)).setSampleRate(sampleRate).build(),
            minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
      else
        audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC, sampleRate, channels, encoding,
            minBufferSize, AudioTrack.MODE_STREAM);
    }
    // Try the other channel configuration
    catch(IllegalArgumentException e) {
      // The constructor rejected the setup, so one retry is made with the other channel layout.
      try {
        // Try decimating stereo to mono
        if (channels != AudioFormat.CHANNEL_OUT_MONO) {
          // Changing audioSettings makes the buffer size and toAudioFormat follow the new layout.
          audioSettings.channels = 1;
          channels = AudioFormat.CHANNEL_OUT_MONO;
          // Signal to decimate output data
          decimate = true;
        }
        // Try converting mono to stereo
        else {
          audioSettings.channels = 2;
          channels = AudioFormat.CHANNEL_OUT_STEREO;
          monoToStereo = true;
        }
        // Get new minimum buffer size
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
        // Recompute buffer size
        bufferSize = computeBufferSize(AudioTrackSizeFactor*tempo, audioSettings);
        // Use whatever is bigger
        minBufferSize = Math.max(bufferSize, minBufferSize);
        if (Build.VERSION.SDK_INT >= 26)
          audioTrack = new AudioTrack(
              AudioAttributesHelper.getAudioAttributes(),
              new AudioFormat.Builder(audioSettings.toAudioFormat(true)).setSampleRate(sampleRate).build(),
              minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        else
          audioTrack = new AudioTrack(
              AudioManager.STREAM_MUSIC, sampleRate, channels, encoding,
              minBufferSize, AudioTrack.MODE_STREAM);
      }
      catch (IllegalArgumentException e1) {
        // After a second failure audioTrack stays null, and start returns without playing.
        Log.e(Tag, "", e1);
      }
    }

    // Give up
    if (audioTrack == null)
      return;
    // Clean up
    else if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
      // A track can be constructed yet fail to initialize; dropping it keeps non-null meaning
      // usable.
      audioTrack.release();
      audioTrack = null;
      return;
    }

    // Create input buffers
    double seconds = getPeriodSeconds();
    // Scale by playback rate or its inverse, whichever is larger
    double rateFactor = tempo < 1.0 ? 1.0/tempo : tempo;
    // Example: a 0.1 s period at 176400 B/s gives 17640 bytes, times 1.5, times 2 at tempo 0.5 or
    // 2.0, which is 52920 bytes.
    bufferSize = (int)(computeBufferSize(seconds, audioSettings)*AudioTrackSizeFactor*rateFactor);
    byteBuffer = new byte[bufferSize];
    // Half as many shorts as bytes; with mono expansion pumpAudio reads at most half the byte
    // buffer, so the doubled samples still fit.
    shortBuffer = audioSettings.bitsPerSample == 16 ? new short[bufferSize/2] : null;
  }

  /**
   * Stop playing synchronously.
   */
  private synchronized void halt(boolean finished, boolean eof) {

    // Reset flag
    pendingPlay = false;

    // Nothing is playing and end of file was not reached; a stop request still records Stopped.
    if (!isPlaying() && !eof) {
      if (finished)
        setState(PlayerState.Stopped);
      return;
    }

    if (useDecoder) {
      // Stop and flush queue data
      if (audioTrack != null) {
        // Stop and then flush so data queued but not yet played is discarded.
        audioTrack.stop();
        audioTrack.flush();
      }
      // Stop position tracking
      cancelTimers();
      // Release wake lock for playing
      updateWakeLock(false);
    }
    else {
        try {
          // pause throws when the player is not started; that case is ignored.
          mediaPlayer.pause();
        }
        catch (IllegalStateException e) {
          // Not in Started state
        }
    }

    // Release audio focus
    AudioFocusManager.getInstance(getContext()).releaseListener(this);

    // Stop tracking position
    cancelTimers();
    // Update state
    setState(finished ? PlayerState.Stopped : PlayerState.Paused);
  }

  /**
   * Play audio.
   */
  private synchronized void playTrack() {

    if (isPlaying())
      return;

    // Defer playback without audio focus or audio track
    if (AudioFocusManager.getInstance(getContext()).getFocusState() ==
        AudioFocus.NoFocusNoDuck || audioTrack == null) {
      // Deferred; resume calls playTrack again once focus returns.
      pendingPlay = true;
      return;
    }

    // Reset pending flag
    pendingPlay = false;
    // Reload buffer to make sure it contains playable data
    pumpAudio();
    audioTrack.play();
    // Track playback position
    startTimers(new PumpAudioTask(this));
    // Notify playback start
    setState(PlayerState.Started);
  }

  /**
   * Play audio file with media player.
   */
  private synchronized void startPlayer() {

    if (isPlaying())
      return;

    // Defer playback without audio focus or prepared file
    if (AudioFocusManager.getInstance(getContext()).getFocusState() ==
        AudioFocus.NoFocusNoDuck || !prepared) {
      // Deferred; onPrepared or resume retries once the file is ready or focus returns.
      pendingPlay = true;
      return;
    }

    // Reset pending flag
    pendingPlay = false;
    // Play file
    try {
      mediaPlayer.start();
    }
    catch (IllegalStateException e) {
      Log.e(Tag, "", e);
    }
    // Notify playback start
    setState(PlayerState.Started);
    // Start position update task
    startPositionUpdates();
  }

  /**
   * Reset audio player.
   */
  @Override
  public synchronized void reset() {

    // The base class resets first, then the native track, decoder and player are released.
    super.reset();

    // Dispose of audio track
    if (audioTrack != null) {
      audioTrack.release();
      audioTrack = null;
    }

    // Dispose of decoder
    if (decoder != null) {
      try {
        decoder.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      decoder = null;
    }

    // Dispose of input buffers
    byteBuffer = null;
    shortBuffer = null;

    // Dispose of media player
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // Cleared so a late onPrepared cannot start playback after a reset.
    pendingPlay = false;
    prepared = false;

    // Dissociate from audio focus manager
    AudioFocusManager.getInstance(getContext()).releaseListener(this);
  }

  /**
   * Return true if player is playing.
   */
  public synchronized boolean isPlaying() {

    // Get audio track state
    if (useDecoder) {
      return audioTrack != null &&
          audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }
    // Get media player state
    else {
      // Without a current file the player counts as idle even if it exists.
      return mediaPlayer != null && getCurrentFile() != null &&
          mediaPlayer.isPlaying();
    }
  }

  /**
   * Set playback gain.
   *
   * @param gain Gain multiplier.
   */
  public synchronized void setGain(double gain) {
    // pumpAudio uses this as a gain multiplier; 1.0 skips that step.
    this.gain = gain;
  }

  /**
   * Initialize audio file.
   *
   * @param file New audio file
   */
  @Override
  public synchronized void setFile(File file) {

    // Dispose of old decoder
    if (decoder != null) {
      try {
        decoder.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Always cleared, so a file that fails to open falls back to the media player.
    decoder = null;
    // Gain goes back to 1.0 for every new file.
    gain = 1.0;

    // Create seekable decoder
    if (file != null) {
      try {
        // Only WAV is decoded here; other formats or bad headers throw IOException and use the
        // media player.
        decoder = new WaveFile(file, false, null);
      }
      // File not found
      catch (FileNotFoundException e) {
        Log.w(Tag, "", e);
      }
      // Invalid file format
      catch (IOException e) {
        Log.e(Tag, "", e);
      }
    }
    // Check file format
    useDecoder = decoder != null;
    // Reset playback rate
    if (!useDecoder)
      setRate(1.0);
    // Dispose of old audio track for old file format
    if (audioTrack != null) {
      // The track was sized for the old file's format; start builds a new one.
      audioTrack.stop();
      audioTrack.release();
      audioTrack = null;
    }
    // Prepare media player for files the decoder cannot read
    if (!useDecoder)
      preparePlayer(file);
    // Notify about new file
    super.setFile(file);
    notifyListeners(5);
    // Also notify position change
    notifyListeners(4);
  }

  /**
   * Resume playback from paused state.
   */
  @Override
  public synchronized void resume() {

    // Restore full volume and start pending playback
    if (useDecoder) {
      // Undoes the 0.2 volume set by suspend on a transient loss.
      if (audioTrack != null)
        audioTrack.setStereoVolume(1.0f, 1.0f);
      // Start playing
      if (pendingPlay)
        playTrack();
    }
    else if (mediaPlayer != null) {
      mediaPlayer.setVolume(1.0f, 1.0f);
      if (pendingPlay)
        startPlayer();
    }
  }

  /**
   * Return current playback rate
   */
  public double getRate() { return useDecoder ? tempo : 1.0; }

  /**
   * Set decoder playback rate.
   *
   * @param rate Playback rate multiplier
   */
  public synchronized void setRate(double rate) {

    // Media player does not support setting playback rate
    if (!useDecoder)
      return;

    // Save new rate for consistent calculations
    tempo = rate;
    // Recreate audio track to accommodate new rate
    if (isPlaying()) {
      setRunning(true);
      stop();
      // createAudioTrack returns early while a track exists, so releasing it here makes start
      // build one at the new rate.
      if (audioTrack != null) {
        audioTrack.release();
        audioTrack = null;
      }
      start();
      setRunning(false);
    }
    // A paused track keeps the rate it was built with, so it is rebuilt for the next start.
    else if (audioTrack != null) {
      audioTrack.release();
      audioTrack = null;
      createAudioTrack();
    }
  }

  /**
   * Seek to the specified position.
   *
   * @param seconds Position to seek to in seconds.
   */
  public synchronized void seekTo(double seconds) {

    // Seek seconds in playing media or decoder
    if (useDecoder) {
      try {
        // useDecoder is true only when the decoder was created, so it is non-null here.
        decoder.seekSeconds(seconds);
      }
      catch (IOException e) {
      }
    }
    else if (mediaPlayer != null && prepared) {

      // Convert to milliseconds
      int msec = (int)(1000*seconds);
      try {
        // Milliseconds are truncated, e.g. 1.9999 s seeks to 1999 ms.
        mediaPlayer.seekTo(msec);
      }
      catch (IllegalStateException e) {
      }
    }

    // Notify about new position
    notifyListeners(4);
  }

  /**
   * Suspend audio playback for focus loss.
   *
   * Lowers the volume on a transient loss, otherwise pauses playback
   * and schedules it to resume when focus returns.
   *
   * @param transient_  True for a transient loss of focus.
   */
  @Override
  public synchronized void suspend(boolean transient_) {

    if (!isPlaying())
      return;

    // Reduce volume on transient loss
    if (transient_ && !AudioFocusManager.getInstance(getContext()).isPaused()) {
      // A transient loss lowers the volume to 20% and keeps playing.
      if (useDecoder) {
        if (audioTrack != null)
          audioTrack.setStereoVolume(0.2f, 0.2f);
      }
      else if (mediaPlayer != null)
        mediaPlayer.setVolume(0.2f, 0.2f);
      // pause clears pendingPlay, so it is set again afterwards to resume on focus return.
      return;
    }
    // Normal loss of focus
    pause();
    // Resume playback when focus returns
    pendingPlay = true;
    // Update UI to reflect loss of focus
    setProgress(2);
  }

  /**
   * Return total playback duration.
   */
  public synchronized double getDuration() {

    // Use decoder for duration
    if (useDecoder) {
      try {
        return decoder.getDurationSeconds();
      } catch (IOException e) {
      }
    }
    // Use media player for duration
    else if (mediaPlayer != null && prepared) {
      // Read media player property
      try {
        // The player reports milliseconds; convert to seconds.
        return (double) mediaPlayer.getDuration() / 1000.0;
      } catch (IllegalStateException e) {
      }
    }
    // There is no file yet
    return 0.0;
  }

  /**
   * Return playback position in seconds.
   */
  public synchronized double getPosition() {

    // Use decoder for position
    if (useDecoder) {
      try {
        return decoder == null ? 0 : decoder.getPositionSeconds();
      } catch (IOException e) {
      }
    }
    // Use media player for position
    else if (mediaPlayer != null && prepared) {
      // Read media player property
      try {
        return (double)mediaPlayer.getCurrentPosition()/1000.0;
      }
      catch (IllegalStateException e) {
      }
    }
    // There is no file yet
    return 0.0;
  }

  /**
   * Class ID.
   */
  public AudioMode getType() { return AudioMode.Player; }

  /**
   * Event handler for end of media player file.
   *
   * @param player Media player for callback
   */
  @Override
  public void onCompletion(MediaPlayer player) {

    // Release audio focus
    AudioFocusManager.getInstance(getContext()).releaseListener(this);

    // Notify playback stop
    setState(PlayerState.Stopped);
  }

  /**
   * Error handler.
   *
   * @param player Media player for callback
   * @param what Type of error.
   * @param extra Optional error specific code.
   */
  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    // Returning false makes the media player also call onCompletion, which stops the player.
    return false;
  }

  /**
   * Event handler for prepared media player file.
   *
   * @param player Media player for callback
   */
  @Override
  public void onPrepared(MediaPlayer player) {

    // Set before checking pendingPlay so startPlayer passes its prepared check.
    prepared = true;
    // Notify successful loading of file
    notifyListeners(5);

    // Play pending file
    if (pendingPlay)
      startPlayer();
  }

  /**
   * Pause playback.
   */
  public void pause() {
    // Cleared first so a deferred start cannot fire after a pause.
    pendingPlay = false;
    if (isPlaying())
      halt(false, false);
  }

  /**
   * Start playback.
   */
  public synchronized void start() {

    // If the position equals the duration, the last run reached the end, so playback restarts from
    // 0.
    if (isPlaying() || getCurrentFile() == null)
      return;

    // Restart from the beginning at end of file
    if (getPosition() == getDuration())
      seekTo(0.0);
    setProgress(0);
    AudioFocusManager.getInstance(getContext()).setPaused(true);
    AudioFocusManager.getInstance(getContext()).setBluetoothScoRequested(false);

    // Reset pending flag
    pendingPlay = false;

    // Play with decoder
    if (useDecoder) {
      // Create audio format and audio track
      createAudioTrack();
      // Create audio track errors ...
      if (audioTrack == null)
        return;
      // Acquire wake lock to prevent screen turning off during playback
      updateWakeLock(true);
      // Acquire audio focus
      AudioFocusManager.getInstance(getContext()).acquireFocus(this);
      // Start audio player
      playTrack();
    }
    // Play with media player
    else {
      // No player exists until a file the decoder cannot read has been set.
      if (mediaPlayer == null)
        return;
      AudioFocusManager.getInstance(getContext()).acquireFocus(this);
      // Start audio player
      startPlayer();
    }
  }

  /**
   * Stop playback.
   */
  @Override
  public void stop() { halt(true, false); }
}
