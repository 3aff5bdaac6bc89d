/*
 * Ties microphone recording to the on/off state inherited from Q2ToggleButtonState. Each
 * state-changing override first lets the superclass update, then starts or stops a MediaRecorder
 * to match. The recorder writes MPEG-4 audio to a file name that CurrentIncident derives from the
 * current incident id, so a recording started after the incident id changes goes to a different
 * file.
 */
package us.ixbebex.selmenex.rule.common;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

import timber.log.Timber;

public class AudioRecorder extends Q2ToggleButtonState {
    private MediaRecorder mRecorder = null;
    private Context mContext;

    public AudioRecorder (Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public boolean isOn() {
        return super.isOn();
    }

    @Override
    public boolean toggle() {
        // A true result from the superclass toggle starts recording, and false stops it.
        boolean val = super.toggle();
        if(val)
        {
            this.startRecording();
        }
        else
        {
            this.stopRecording();
        }
        return val;
    }

    @Override
    public boolean turnOff() {
        boolean val = super.turnOff();
        this.stopRecording();
        return val;
    }

    @Override
    public boolean turnOn() {
        boolean val = super.turnOn();
        this.startRecording();
        return val;
    }

    private void startRecording() {
        // A non-null recorder means one is already running, so a repeated turnOn does not open a
        // second recorder.
        if (mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(CurrentIncident.getInstance().getAudioFilename(this.mContext));
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // Releasing and clearing the recorder lets a later start try again from scratch.
            Timber.e("Audio - prepare() failed", e);
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }
}
