/*
 * A chat-style message screen: the adapter supplies the message list, and the user sends either
 * typed text or hold-to-talk voice clips. Pressing the speak button calls startSpeaking. That
 * opens a countdown popup, stores a new message record with msg_type "1", and starts Audio
 * recording; when Audio signals through its handler, the adapter sends that record to the remote
 * side. Releasing the button, or the countdown running out, calls stopSpeaking. It works out the
 * clip length, then either deletes a too-short clip or saves its length. A new-message handler
 * registered with MessageNotification in init refreshes the list and is removed in onDestroy.
 */
package com.dalmebex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.adapters.ListMessageServiceAdapter;
import com.dalmebex.db.user.Message;
import com.dalmebex.misc.Audio;
import com.dalmebex.misc.Utils;
import com.dalmebex.widgets.MessageNotification;

public class MessageServiceActivity extends BaseActivity {
    /**
     * Longest recording in seconds; it is both the countdown's starting value and the number shown
     * in the speak button's hint.
     */
    private static final int SPEAK_MAX_LENGTH = 30;
    private LinearLayout layoutText;
    private FrameLayout layoutVoice;
    private ListView messageList;
    private EditText textMessage;
    private ImageView buttonVoice;
    private ListMessageServiceAdapter adapter;
    /**
     * Created on first use by getDb, so always read it through that method.
     */
    private Message db;
    /**
     * Record of the clip being recorded. startSpeaking sets it, and both the Audio callback and
     * stopSpeaking read it, so a new press replaces the record they act on.
     */
    private Bundle recordingMessage;
    private PopupWindow popSpeaking;
    private AnimationDrawable animationDrawable;
    private Handler handler;
    private Runnable runnable;
    /**
     * Seconds left in the countdown. showSpeaking resets it, the popup runnable decrements it, and
     * stopSpeaking derives the clip length from it.
     */
    private int speakingTimeRemain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_service);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 202 is the request code init uses for RECORD_AUDIO. Any granted entry reveals the
            // voice button; a denial leaves it invisible and keeps the text input showing.
            case 202: {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        buttonVoice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        this.setTitleString("消 息");
        MessageNotification.clearNotification();
        // Callers can hide the message-type switch with a false "showButton" extra; it is shown
        // when the extra is absent.
        boolean showButton = getIntent().getBooleanExtra("showButton", true);
        handler = new Handler();
        RadioGroup buttons = (RadioGroup) findViewById(R.id.switchMessageType);
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setCheckedItem(checkedId);
            }
        });
        buttons.setVisibility(showButton ? View.VISIBLE : View.GONE);
        layoutText = (LinearLayout) findViewById(R.id.layoutText);
        layoutVoice = (FrameLayout) findViewById(R.id.layoutVoice);
        messageList = (ListView) findViewById(R.id.message_list_service);
        adapter = new ListMessageServiceAdapter(this);
        messageList.setAdapter(adapter);
        // Every new-message notification refreshes and scrolls the list while this screen is
        // alive; onDestroy removes the handler.
        MessageNotification.setHasNewMessageHandler(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                refreshList();
                super.handleMessage(msg);
            }
        });
        refreshList();
        ImageView buttonTextMessage = (ImageView) findViewById(R.id.buttonKeyboard);
        buttonTextMessage.setOnClickListener(this);

        buttonVoice = (ImageView) findViewById(R.id.buttonVoice);
        buttonVoice.setOnClickListener(this);
        findViewById(R.id.buttonSendText).setOnClickListener(this);
        textMessage = (EditText) findViewById(R.id.textMessage);
        TextView toggleSpeaking = (TextView) findViewById(R.id.toggleSpeakButton);
        toggleSpeaking.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView textView = (TextView) v;
                // Holding the button records, and releasing it or a cancelled gesture stops.
                // Returning false leaves the event to the view's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textView.setText("松开 结束");
                        startSpeaking();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        textView.setText("按住说话 (请不要超过" + SPEAK_MAX_LENGTH + "秒)");
                        stopSpeaking();

                        break;
                }
                return false;
            }
        });
        showSettingButton();

        // Without microphone permission, text input is forced and the voice button stays invisible
        // until onRequestPermissionsResult sees a grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            layoutText.setVisibility(View.VISIBLE);
            layoutVoice.setVisibility(View.GONE);
            buttonVoice.setVisibility(View.INVISIBLE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    202);
        } else {
            buttonVoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws from the adapter's data and scrolls to the last item, where the newest message sits.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        messageList.setSelection(adapter.getCount() - 1);
    }

    private Message getDb() {
        if (db == null) {
            db = new Message(this);
        }
        return db;
    }

    /**
     * The popup comes first so the countdown starts with the recording. The record is created and
     * stored before Audio starts, so Audio already has the record to write to and the callback can
     * send it.
     */
    private void startSpeaking() {
        showSpeaking();

        Message message = getDb();
        recordingMessage = message.newRecord();
        recordingMessage.putString("msg_type", "1");
        message.create(recordingMessage);

        Audio audio = Audio.getInstance(this);
        audio.setMessageRecord(recordingMessage);
        audio.startRecording(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                adapter.sendToRemote(recordingMessage);
                super.handleMessage(msg);
            }
        });
    }

    /**
     * The popup, its animation and the countdown runnable are built once and reused on later
     * presses. Only the counter is reset each time.
     */
    private void showSpeaking() {
        adapter.stopCurrentPlaying();
        speakingTimeRemain = SPEAK_MAX_LENGTH;
        if (popSpeaking == null) {
            View view = inflater.inflate(R.layout.speaking, null);
            popSpeaking = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popSpeaking.setBackgroundDrawable(new ColorDrawable());
            animationDrawable = (AnimationDrawable) (((ImageView) view.findViewById(R.id.voice_indicator)).getDrawable());
            final TextView timer = (TextView) view.findViewById(R.id.speaking_timer);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Shows the value first and then decrements it, so the timer reads 30 down to
                    // 0. When the count passes 0, a full 30 seconds on, the recording is stopped.
                    timer.setText(speakingTimeRemain-- + "");
                    if (speakingTimeRemain < 0) {
                        stopSpeaking();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }
        popSpeaking.showAtLocation(messageList, Gravity.CENTER, 0, 0);
        animationDrawable.start();
        // The first tick runs almost at once, so the popup shows 30 straight away, before the
        // one-second ticks begin.
        handler.postDelayed(runnable, 1);
    }

    private void stopSpeaking() {
        Audio audio = Audio.getInstance(this);
        audio.stopRecording();
        // Example: after ticks showing 30, 29 and 28 the counter is 27, so the length is 30-27-1=2
        // seconds. Releasing right after the first tick gives 29, so the length is 0 and the clip
        // is discarded. When the timer expires the counter is -1, giving 30.
        int audio_len = SPEAK_MAX_LENGTH - speakingTimeRemain - 1;
        if (audio_len < 1) {
            // Clips under one second are removed from the database, and Audio is pointed at the
            // same record before it removes the recorded data.
            getDb().delete(recordingMessage);
            audio.setMessageRecord(recordingMessage);
            audio.remove();
        } else {
            recordingMessage.putString("audio_len", audio_len + "");
            getDb().update(recordingMessage);
            refreshList();
        }
        animationDrawable.stop();
        // Stops the countdown. When the runnable itself triggers the stop, it has already skipped
        // its next post.
        handler.removeCallbacks(runnable);
        popSpeaking.dismiss();
    }

    /**
     * Only the system-message option reacts, and it simply goes back to the previous screen.
     */
    private void setCheckedItem(int id) {
        switch (id) {
            case R.id.radioSystem:
                onBackPressed();
                break;
        }
    }

    private void closeKeyboard() {
        // nothing has the focus until a field is tapped
        if (this.getCurrentFocus() == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonKeyboard:
                layoutText.setVisibility(View.VISIBLE);
                layoutVoice.setVisibility(View.GONE);
                break;
            case R.id.buttonVoice:
                closeKeyboard();
                layoutText.setVisibility(View.GONE);
                layoutVoice.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonSendText:
                sendTextMessage();
        }
    }

    private void sendTextMessage() {
        String text = textMessage.getText().toString();
        // Blank input is ignored and the field is left as it is.
        if (Utils.isEmptyString(text)) {
            return;
        }
        // The adapter takes care of storing and sending the text; this screen only clears the
        // field and scrolls to the end.
        adapter.addText(text);
        textMessage.setText("");
        closeKeyboard();
        messageList.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    protected void onDestroy() {
        // Removes the notification handler so it no longer refreshes this destroyed screen, and
        // releases the shared Audio instance.
        MessageNotification.removeHasNewMessageHandler();
        Audio audio = Audio.getInstance(this);
        audio.release();
        super.onDestroy();
    }

    @Override
    protected void settingButtonClicked() {
        super.settingButtonClicked();
        Intent intent = new Intent(this, MessageSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim);
    }
}
