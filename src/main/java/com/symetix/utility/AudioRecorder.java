/*
 * Activity that records microphone audio to a file chosen by the caller and hands back a content
 * Uri for it. onCreate takes the target path from the EXTRA_OUTPUT Uri and builds the screen in
 * code. Record starts a MediaRecorder writing AAC in an MPEG-4 container. Stop finalises the file,
 * wraps its path with RecordingProvider.getUri and finishes with RESULT_OK. The recorder field is
 * non-null only between a successful start and a stop or destroy.
 */
package com.symetix.utility;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Records from the microphone into the file of the EXTRA_OUTPUT Uri. Stop returns RESULT_OK with a
 * content Uri whose _data column holds that file's path.
 */
public class AudioRecorder extends Activity implements View.OnClickListener {

    private MediaRecorder recorder;
    private File outputFile;
    private TextView tvStatus;
    private Button btnRecord, btnStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The caller must supply EXTRA_OUTPUT; only the path part of that Uri is used to locate
        // the file.
        outputFile = new File(output.getPath());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        tvStatus = new TextView(this);
        tvStatus.setGravity(Gravity.CENTER);
        btnRecord = new Button(this);
        btnRecord.setText("Record");
        btnRecord.setOnClickListener(this);
        btnStop = new Button(this);
        btnStop.setText("Stop");
        // Stop stays disabled until recording starts, since MediaRecorder.stop is not allowed on a
        // recorder that never started.
        btnStop.setEnabled(false);
        btnStop.setOnClickListener(this);
        layout.addView(tvStatus);
        layout.addView(btnRecord);
        layout.addView(btnStop);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        if (v == btnRecord) {
            startRecording();
        } else if (v == btnStop) {
            stopRecording();
        }
    }

    private void startRecording() {
        // Creates any missing parent folders so that setOutputFile can open the path.
        outputFile.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-configured recorder is released and cleared, and the buttons
            // are left as they were so the user can try again.
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Unable to record", Toast.LENGTH_SHORT).show();
            return;
        }
        tvStatus.setText("Recording…");
        btnRecord.setEnabled(false);
        btnStop.setEnabled(true);
    }

    private void stopRecording() {
        // stop finalises the MPEG-4 file, and release frees the microphone.
        recorder.stop();
        recorder.release();
        recorder = null;
        Intent data = new Intent();
        // The result Uri's path is the file's absolute path, and RecordingProvider.query returns
        // that path as the _data column.
        data.setData(RecordingProvider.getUri(outputFile));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only non-null if the screen closes while recording; releasing here frees the microphone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
