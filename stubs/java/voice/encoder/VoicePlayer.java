/*
 * Stand-in for the sonic Wi-Fi setup library (package voice.encoder), which no registry serves.
 * Written from the callers (AddSonicConfigeActivity): plays a DataEncoder string as a run of
 * sine tones, one carrier frequency per symbol, through an AudioTrack on a background thread. The
 * stand-in devices (glnk.client.StandInDevices) hear what is played.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private static final int SAMPLE_RATE = 44100;
    /** Length of one symbol's tone. */
    private static final int TONE_MS = 50;
    /** Carrier index of the start marker played before the symbols. */
    private static final int START_TONE = DataEncoder.SYMBOLS.length();
    /** Carrier index played in place of a symbol equal to the one before it, so both are heard. */
    private static final int REPEAT_TONE = START_TONE + 1;

    private int[] freqs;

    public VoicePlayer() {
    }

    /** Carrier frequencies in Hz: one per symbol, then the start and repeat markers. */
    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /**
     * Plays the text {@code times} times with {@code interval} ms of silence between plays.
     * Returns at once; the tones are written from a background thread.
     */
    public void play(String text, final int times, final int interval) {
        final byte[] pcm = toPcm(text);
        String[] parts = text.split(String.valueOf(DataEncoder.SYMBOLS.charAt(16)), 2);
        if (parts.length == 2) {
            // the stand-in devices hear it (glnk stand-in)
            glnk.client.StandInDevices.heard(fromHex(parts[0]), fromHex(parts[1]));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    for (int i = 0; i < times; i++) {
                        track.write(pcm, 0, pcm.length);
                        if (i < times - 1) {
                            Thread.sleep(interval);
                        }
                    }
                    track.stop();
                } catch (InterruptedException e) {
                    Log.w(TAG, "play interrupted");
                } finally {
                    track.release();
                }
            }
        }, TAG).start();
    }

    private static String fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, java.nio.charset.Charset.forName("UTF-8"));
    }

    /** 16-bit little-endian mono samples: the start tone, then one tone per symbol. */
    private byte[] toPcm(String text) {
        int samplesPerTone = SAMPLE_RATE * TONE_MS / 1000;
        byte[] pcm = new byte[(text.length() + 1) * samplesPerTone * 2];
        int pos = writeTone(pcm, 0, freqs[START_TONE], samplesPerTone);
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            int symbol = DataEncoder.SYMBOLS.indexOf(text.charAt(i));
            int carrier = symbol == last ? REPEAT_TONE : symbol;
            pos = writeTone(pcm, pos, freqs[carrier], samplesPerTone);
            last = symbol;
        }
        return pcm;
    }

    private static int writeTone(byte[] pcm, int pos, int freq, int samples) {
        for (int n = 0; n < samples; n++) {
            short value = (short) (Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE) * 0.8 * Short.MAX_VALUE);
            pcm[pos++] = (byte) (value & 0xff);
            pcm[pos++] = (byte) ((value >> 8) & 0xff);
        }
        return pos;
    }
}
