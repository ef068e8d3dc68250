// Stand-in for the MP3 recorder library the app calls under the minified name f.b.a.b:
// records 16-bit mono PCM at 44.1 kHz from the microphone with android.media.AudioRecord
// on its own thread, encodes it to MP3 with the pure-Java LAME port jump3r
// (de.sciss.jump3r.lowlevel.LameEncoder), writes it to a file, and keeps a downsampled
// amplitude list for the wave view.
package f.b.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class b {

    /** Message sent to the error handler when the microphone cannot be recorded. */
    private static final int MSG_ERROR = 22;
    private static final int SAMPLE_RATE = 44100;
    private static final int FALLBACK_BUFFER_SIZE = 4096 * 2;
    /** PCM samples per value put into the wave list (10 ms at 44.1 kHz). */
    private static final int SAMPLES_PER_WAVE_POINT = SAMPLE_RATE / 100;
    private static final int BITRATE_KBPS = 128;

    private final File file;
    private volatile ArrayList<Short> waveList;
    private volatile int waveMax;
    private volatile Handler errorHandler;

    private volatile boolean recording;
    private volatile boolean paused;
    private Thread thread;

    public b(File file) {
        this.file = file;
    }

    /** Gives the list into which the recorder keeps the last {@code max} amplitude values. */
    public void u(ArrayList<Short> samples, int max) {
        this.waveList = samples;
        this.waveMax = max;
    }

    /** Sets the handler that gets message 22 when recording fails. */
    public void v(Handler handler) {
        this.errorHandler = handler;
    }

    /** Pauses (true) or resumes (false) recording. */
    public void w(boolean pause) {
        this.paused = pause;
    }

    /** True while paused. */
    public boolean r() {
        return paused;
    }

    /** True while recording (started and not stopped). */
    public boolean s() {
        return recording;
    }

    /** Starts recording into the file. An unusable file path throws IOException. */
    public synchronized void x() throws IOException {
        if (recording) {
            return;
        }
        FileOutputStream out = new FileOutputStream(file);

        int bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = FALLBACK_BUFFER_SIZE;
        }

        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
            }
        } catch (RuntimeException e) {
            // no permission or no microphone: handled below as "cannot record"
        }
        if (audioRecord == null
                || audioRecord.getState() != AudioRecord.STATE_INITIALIZED
                || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            out.close();
            sendError();
            return;
        }

        LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BITRATE_KBPS, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);

        paused = false;
        recording = true;
        final AudioRecord rec = audioRecord;
        final int samplesPerRead = bufferSize / 2;
        thread = new Thread(() -> record(rec, encoder, out, samplesPerRead), "mp3-recorder");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops recording; when it returns the MP3 file is complete and closed. */
    public void y() {
        Thread t;
        synchronized (this) {
            recording = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            boolean interrupted = false;
            while (t.isAlive()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(AudioRecord rec, LameEncoder encoder, FileOutputStream out, int samplesPerRead) {
        short[] pcm = new short[samplesPerRead];
        byte[] pcmBytes = new byte[samplesPerRead * 2];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try {
            while (recording) {
                int read = rec.read(pcm, 0, pcm.length);
                if (read < 0) {
                    sendError();
                    break;
                }
                if (read == 0 || paused) {
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    pcmBytes[2 * i] = (byte) pcm[i];
                    pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                encodeAndWrite(encoder, pcmBytes, read * 2, mp3, out);
                addWavePoints(pcm, read);
            }
        } catch (IOException e) {
            sendError();
        } finally {
            recording = false;
            try {
                rec.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            rec.release();
            try {
                int n = encoder.encodeFinish(mp3);
                if (n > 0) {
                    out.write(mp3, 0, n);
                }
            } catch (IOException ignored) {
                // nothing more can be done with the file
            } finally {
                encoder.close();
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more can be done with the file
                }
            }
        }
    }

    private static void encodeAndWrite(LameEncoder encoder, byte[] pcmBytes, int length,
                                       byte[] mp3, FileOutputStream out) throws IOException {
        int chunk = encoder.getPCMBufferSize();
        for (int off = 0; off < length; off += chunk) {
            int n = encoder.encodeBuffer(pcmBytes, off, Math.min(chunk, length - off), mp3);
            if (n > 0) {
                out.write(mp3, 0, n);
            }
        }
    }

    /** Adds the peak amplitude of each ~10 ms of samples, keeping at most waveMax values. */
    private void addWavePoints(short[] pcm, int count) {
        ArrayList<Short> list = waveList;
        int max = waveMax;
        if (list == null || max <= 0) {
            return;
        }
        synchronized (list) {
            for (int start = 0; start < count; start += SAMPLES_PER_WAVE_POINT) {
                int end = Math.min(count, start + SAMPLES_PER_WAVE_POINT);
                int peak = 0;
                for (int i = start; i < end; i++) {
                    peak = Math.max(peak, Math.abs((int) pcm[i]));
                }
                list.add((short) Math.min(peak, Short.MAX_VALUE));
            }
            int excess = list.size() - max;
            if (excess > 0) {
                list.subList(0, excess).clear();
            }
        }
    }

    private void sendError() {
        Handler handler = errorHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
