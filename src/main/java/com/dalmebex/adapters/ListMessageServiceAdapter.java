/*
 * Shows a chat between the user and a service side, backed by a local Message table, with text and
 * voice messages, voice playback, upload state and deletion. getView picks one of two layouts by
 * sender and sizes voice bubbles by length. It also wires tap-to-play through the shared Audio
 * instance and long-press actions that depend on the "uploaded" field: "-1" while sending, "0"
 * after a failure and "1" once the server confirms. Sending writes the record locally first, then
 * uploads any audio before the text fields, and stores the outcome back in the record. Deleting
 * first asks the server and removes the row locally only once the server answers with the same
 * _id.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.user.Message;
import com.dalmebex.misc.Audio;
import com.dalmebex.misc.Constants;
import com.dalmebex.misc.MyAnimation;
import com.dalmebex.widgets.MessageNotification;

public class ListMessageServiceAdapter extends LocalDbBasedAdapter {
	
	/**
	 * The animation on the playing indicator of the row that is playing now; stopCurrentPlaying
	 * stops it.
	 */
	AnimationDrawable animationDrawable;
	
	/**
	 * The message being played and the holder showing its indicator. Both are set only when Audio
	 * reports it is ready and cleared together in stopCurrentPlaying.
	 */
	Bundle playingItem;
	ViewHolder playingViewHolder;
	
	@Override
	void initDB() {
		db = new Message(context);
	}
	
	public ListMessageServiceAdapter(Context context) {
		super(context);
	}

	/**
	 * Besides the superclass check, a recycled row is reused only if the sender flag stored under
	 * tag_first matches. Sender and service messages use different layouts.
	 */
	private boolean needInflate (View convertView, boolean isFromMe) {
		if (super.needInflate(convertView)) return true;
		
		return (Boolean)convertView.getTag(R.id.tag_first) != isFromMe;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		final Bundle message = (Bundle)getItem(position);
		// Rows with sale_id "0" are the user's own messages. A missing sale_id throws here.
		boolean isFromMe = message.getString("sale_id").equals("0");
		
		if (needInflate(convertView,isFromMe)) {
			
			viewHolder = new ViewHolder();
			
			if (isFromMe)
				view = layoutInflater.inflate(R.layout.message_from_me, null);
			else
				view = layoutInflater.inflate(R.layout.message_from_service, null);
			
			view.setTag(R.id.tag_first, Boolean.valueOf(isFromMe));
			
			viewHolder.messageBody = view.findViewById(R.id.message_body);
			viewHolder.voice = view.findViewById(R.id.voice_message);
			viewHolder.playing = (ImageView)view.findViewById(R.id.voice_message_playing);
			viewHolder.textMessage = (TextView)view.findViewById(R.id.message_text);
			viewHolder.time = (TextView)view.findViewById(R.id.message_time);
			viewHolder.voiceLength = (TextView)view.findViewById(R.id.voice_message_length);
			viewHolder.alert = view.findViewById(R.id.alertImage);
			viewHolder.sending = (ImageView)view.findViewById(R.id.sendingImage);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		viewHolder.time.setText(message.getString("created"));
		
		if (message.getString("msg_type").equals("1")) {
			
			final int voiceLength = Integer.parseInt(message.getString("audio_len"));
			
			// Voice bubbles grow 10 pixels per second beyond 3 seconds. An 8-second clip is the
			// minimum width plus 50, and any clip of 3 seconds or less uses the minimum width.
			if (voiceLength > 3) {
				viewHolder.messageBody.setLayoutParams(new LinearLayout.LayoutParams(viewHolder.messageBody.getMinimumWidth()
						+ (voiceLength-3) * 10, viewHolder.messageBody.getMinimumHeight()));				
			} else {
				viewHolder.messageBody.setLayoutParams(new LinearLayout.LayoutParams(viewHolder.messageBody.getMinimumWidth(), 
						viewHolder.messageBody.getMinimumHeight()));
			}
			viewHolder.voiceLength.setText(voiceLength + "\"");
			viewHolder.voiceLength.setVisibility(View.VISIBLE);
			viewHolder.textMessage.setVisibility(View.GONE);
			// The message is compared by identity, so only the same Bundle object that started
			// playing shows the playing indicator after the list rebinds.
			if (playingItem == message) {
				viewHolder.voice.setVisibility(View.GONE);
				viewHolder.playing.setVisibility(View.VISIBLE);
			} else {
				viewHolder.voice.setVisibility(View.VISIBLE);
				viewHolder.playing.setVisibility(View.GONE);
			}
			final ViewHolder viewHolder_ = viewHolder;
			viewHolder.messageBody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the clip that is playing only stops it. Tapping any other clip stops
					// the current one first, because there is a single Audio instance.
					if (message == playingItem) {
						stopCurrentPlaying();
						return;
					}
					stopCurrentPlaying();
					Audio audio = Audio.getInstance(context);
					
					audio.setMessageRecord(message);
					audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							stopCurrentPlaying();
						}
					});
					// The playing state is recorded only when the audio reports it is ready, so
					// stopCurrentPlaying has nothing to reset until that happens.
					audio.setOnAudioReadyListener(new Audio.OnAudioReadyListener() {
						public void onReady() {
							playingItem = message;
							playingViewHolder = viewHolder_;
							viewHolder_.playing.setVisibility(View.VISIBLE);
							viewHolder_.voice.setVisibility(View.GONE);
							animationDrawable = (AnimationDrawable)viewHolder_.playing.getDrawable();
							animationDrawable.start();
						}
					});
					Audio.getInstance(context).startPlaying();
				}
			});
		} else {
			// Text bubbles go back to wrap-content size, because a recycled voice row may carry a
			// fixed width.
			viewHolder.messageBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			viewHolder.voiceLength.setVisibility(View.GONE);
			viewHolder.voice.setVisibility(View.GONE);
			// a recycled voice row drops its playing indicator and its tap that plays the clip
			viewHolder.playing.setVisibility(View.GONE);
			viewHolder.messageBody.setOnClickListener(null);
			viewHolder.textMessage.setVisibility(View.VISIBLE);
			viewHolder.textMessage.setText(message.getString("msg").trim());
		}	
		// Links also run on voice rows, where the text view is hidden and keeps whatever text it
		// had before.
		Linkify.addLinks(viewHolder.textMessage, Constants.PATTERN_PHONE, "tel:");
		
		if (isFromMe) {
			final String uploaded = message.getString("uploaded");
			
			final View messageView = view;
			
			viewHolder.messageBody.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// A failed message ("0") opens the resend or delete menu and remembers the row
					// for that menu. A sent message ("1") asks for a delete confirmation. A
					// message still sending ("-1") does nothing, but the long press is still
					// consumed.
					if (uploaded.equals("0")) {
						view2Delete = messageView;
						position2Delete = position;
						showActionMenu(view);
					} else if (uploaded.equals("1")){
						confirmRemoveItem(messageView, "确定要删除该信息?", position);
					}
					return true;
				}
			});
			viewHolder.alert.setVisibility(uploaded.equals("0") ? View.VISIBLE : View.GONE);
			if (uploaded.equals("-1")) {
				viewHolder.sending.setVisibility(View.VISIBLE);
				viewHolder.sending.setAnimation(MyAnimation.getLoadingAnimation(context));
			} else {
				viewHolder.sending.clearAnimation();
				viewHolder.sending.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	/**
	 * Does nothing when no clip is marked as playing. Otherwise it stops Audio, stops the
	 * animation, swaps the icons back and clears both playing fields.
	 */
	public void stopCurrentPlaying() {
		if (playingItem != null) {
			Audio.getInstance(context).stopPlaying();
			animationDrawable = (AnimationDrawable)playingViewHolder.playing.getDrawable();
			animationDrawable.stop();
			playingViewHolder.playing.setVisibility(View.GONE);
			playingViewHolder.voice.setVisibility(View.VISIBLE);
			playingItem = null;
			playingViewHolder = null;
		}
	}
	
	
	/**
	 * Resolves a string resource that holds a server endpoint.
	 */
	private String getUri(int resId) {
		return context.getString(resId);
	}
	
	@Override
	protected void doRemoveItem(final int position) {
		final Bundle item = (Bundle)getItem(position);
		final String id = item.getString("_id");
		
		RemoteData rd = new DefaultRemoteData(getUri(R.string.uri_message_delete));
		rd.appendParam("_id", id);
		rd.appendParam("created", item.getString("created"));
		rd.appendParam("msg_type", item.getString("msg_type"));
		
		rd.setOnDataReadyHandler(new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case RemoteData.DATA_READY:
					String _id = (String)msg.obj;
					// The row is removed only if the server returns the same _id. If the message
					// has already left the list, nothing is removed.
					if (id.equals(_id)) {
						// the list may have changed since the tap: the row is found again by its _id
						for (int i = 0; i < getCount(); i++)
							if (id.equals(((Bundle) getItem(i)).getString("_id"))) {
								_doRemoveItem(i);
								break;
							}
					}
					break;
				case RemoteData.SERVER_ERROR:
					Toast.makeText(context, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
					// After a connection error the list is refreshed and the row stays.
					refresh();
					break;
				}
				super.handleMessage(msg);		
			}
		});
		rd.fetch();
	}
	
	/**
	 * The item is read before the superclass removes it, because afterwards the position would
	 * point at another item. For voice messages the audio stored for that record is also deleted
	 * through Audio.
	 */
	private void _doRemoveItem(int position) {
		Bundle item = (Bundle)getItem(position);
		super.doRemoveItem(position);
		if (item.getString("msg_type").equals("1")) {
			Audio audio = Audio.getInstance(context);
			audio.setMessageRecord(item);
			audio.remove();
		}
	}
	
	/**
	 * The record is created in the local table and added to the list before sending, so it appears
	 * at once. sendToRemote then updates its upload state.
	 */
	public void addText(String message) {
		Bundle record = db.newRecord();
		record.putString("msg", message);
		db.create(record);
		
		super.addItem();
		sendToRemote(record);
	}
	
	
	private void sendTextToRemote(final Bundle record) {
		// Sets the static skip flag on MessageNotification before every text upload.
		MessageNotification.skip = true;
		
		final String id = record.getString("_id");
		
		RemoteData upload = new DefaultRemoteData(getUri(R.string.uri_message_add));
	    upload.setOnDataReadyHandler(new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				// The upload counts as sent only if the server returns the local _id. A different
				// id marks it "0", failed, so the resend menu is offered.
				case RemoteData.DATA_READY:
					String msgId = (String)msg.obj;
					if (msgId.equals(id+"")) {
						record.putString("uploaded", "1");
						Audio.getInstance(context).playMessageSent();
					} else {
						record.putString("uploaded", "0");
					}
					break;
				case RemoteData.SERVER_ERROR:
					Toast.makeText(context, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
					record.putString("uploaded", "0");
				}
				// The record is saved and the list refreshed for every outcome, including message
				// codes other than ready or error.
				db.update(record);
				refresh();
				super.handleMessage(msg);
			}	    	
	    });
		upload.appendParam("_id", id);
		upload.appendParam("msg", record.getString("msg"));
		upload.appendParam("audio_len", record.getString("audio_len"));
		upload.appendParam("created", record.getString("created"));
		upload.fetch();
	}
	
	public void sendToRemote(final Bundle record) {
		boolean isAudio = record.getString("msg_type").equals("1");
		
	    // For voice messages the audio goes up first, and the text fields follow only after that
	    // succeeds. A failed audio upload marks the record "0" and never sends the text.
	    if (isAudio) { 
		    Audio audio = Audio.getInstance(context);
		    audio.setMessageRecord(record);	    
		    
		    audio.upload(new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch(msg.what){
					case RemoteData.DATA_READY:
						sendTextToRemote(record);
						break;
					case RemoteData.SERVER_ERROR:
						Toast.makeText(context, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
						record.putString("uploaded", "0");
						db.update(record);
						refresh();
					}
					super.handleMessage(msg);
				}	    	
		    });
	    } else {
	    	sendTextToRemote(record);
	    }
	}
	
	/**
	 * Set by a long press on a failed message and read by the popup menu's handler, which works on
	 * whichever row was pressed last.
	 */
	int position2Delete;
	View view2Delete;
	PopupWindow popAction;
	
	/**
	 * The popup is inflated once, 500 pixels wide, and reused. It is outside-touchable and
	 * focusable, and has a background drawable set. It opens below the pressed bubble.
	 */
	private void showActionMenu(View view) {
		if (popAction == null) {
			View content = layoutInflater.inflate(R.layout.context_menu_message, null);
			popAction = new PopupWindow(content, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
			content.findViewById(R.id.menu_item_resend).setOnClickListener(onClickListener);
			content.findViewById(R.id.menu_item_delete).setOnClickListener(onClickListener);
			popAction.setOutsideTouchable(true);
			popAction.setFocusable(true);
			popAction.setBackgroundDrawable(new ColorDrawable());
		}
		popAction.showAsDropDown(view);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The menu is dismissed before the chosen action runs.
			popAction.dismiss();
			
			switch (view.getId()) {
			case R.id.menu_item_resend:
				Bundle item = (Bundle)getItem(position2Delete);
				resend(item);
				break;
			case R.id.menu_item_delete:
				confirmRemoveItem(view2Delete, "确定要删除该信息?", position2Delete);
				break;
			}
		}
	};
	
	/**
	 * The record is marked "-1" and refreshed, so its row shows the sending spinner until
	 * sendToRemote stores the result.
	 */
	private void resend(Bundle item) {
		item.putString("uploaded", "-1");
		db.update(item);
		refresh();
		sendToRemote(item);
	}
	
	private class ViewHolder {
		View messageBody;
		View voice;
		ImageView playing;
		TextView textMessage;
		TextView time;
		TextView voiceLength;
		View alert;
		ImageView sending;
	}

}
