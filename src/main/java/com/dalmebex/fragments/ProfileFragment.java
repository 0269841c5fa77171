/*
 * Builds the account page: it shows the signed-in real name and account from Profile, and sends
 * taps on its rows and buttons through one onClick switch, either to other activities or to
 * confirmation dialogs. Signing out and deleting the account both end in return2Welcome, which
 * clears the remote cookie and Profile before it opens the welcome activity. The delete button is
 * wired and shown only when the "audit" value from Huodong.getInfo() equals "true", ignoring case.
 * Deleting the account takes two confirmations, and the page is left only after the server replies
 * "0".
 */
package com.dalmebex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.activities.ChangePasswordActivity;
import com.dalmebex.activities.InfListNoteFragmentActivity;
import com.dalmebex.activities.PrivacyActivity;
import com.dalmebex.activities.ProfileActivity;
import com.dalmebex.activities.ServiceProfileActivity;
import com.dalmebex.activities.WelcomActivity;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.misc.Huodong;
import com.dalmebex.misc.Profile;
import com.dalmebex.misc.SignIn;

/**
 * The fragment is the click listener for every tappable row and button on its own layout.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
	Button signOutButton, removeAccountButton;
	TextView realName, accountSite;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view field must be set before init(), because init() looks up every child through
		// it.
		view = inflater.inflate(R.layout.profile, container, false);
		init();
		return view;
	}

	@Override
	protected void init() {
		super.init();
		
		view.findViewById(R.id.profile).setOnClickListener(this);
		view.findViewById(R.id.contactToService).setOnClickListener(this);
		view.findViewById(R.id.change_passwd).setOnClickListener(this);
		view.findViewById(R.id.traceNote).setOnClickListener(this);
		view.findViewById(R.id.privacy).setOnClickListener(this);
		signOutButton = (Button) view.findViewById(R.id.button_sign_out);
		signOutButton.setOnClickListener(this);
		removeAccountButton = (Button) view.findViewById(R.id.button_remove_account);
		// When this check fails, the button gets no listener and is GONE, so onClick's
		// button_remove_account case can only be reached in audit mode.
		if(Huodong.getInfo().getString("audit").equalsIgnoreCase("true")) {
			removeAccountButton.setOnClickListener(this);
			removeAccountButton.setVisibility(View.VISIBLE);
		} else
			removeAccountButton.setVisibility(View.GONE);
		realName = (TextView) view.findViewById(R.id.real_name);
		accountSite = (TextView) view.findViewById(R.id.account_site);
		
		// This runs last because setProfile writes into realName and accountSite, which are only
		// assigned just above.
		setProfile();
	}
	
	/**
	 * Profile values are read once, during init; nothing in this fragment refreshes them
	 * afterwards.
	 */
	private void setProfile() {
		realName.setText(Profile.getRealName());
		accountSite.setText(Profile.getAccount());
	}

	private void signOut() {
		new AlertDialog.Builder(activity)
				.setTitle("确定退出当前账号?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// SignIn is built with null callbacks because only signOut() is used here;
						// the local session is then cleared by return2Welcome.
						new SignIn(activity, null, null, null).signOut();
						return2Welcome();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	/**
	 * Session state (cookie and Profile) is cleared before the welcome activity starts, and the
	 * exit animation slides this screen out toward the bottom.
	 */
	private void return2Welcome() {
		RemoteData.clearCookie();
		Profile.clear();
		startActivity(new Intent(getActivity(), WelcomActivity.class));
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
	}

	/**
	 * The delete request is sent only after "是" is pressed in both the outer dialog and the nested
	 * second dialog; "取消" in either one just dismisses it.
	 */
	private void confirmRemoveAccount() {
		new AlertDialog.Builder(activity)
				.setTitle("确定要删除当前账号?")
				.setMessage("如果点击确定,您的账号将被从网站删除,所有相关信息将无法恢复,确认继续?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new AlertDialog.Builder(activity)
							.setMessage("为了确保不是错误点击,请再次确认您将进行的是删除账号操作,确认继续?")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									RemoteData remoteData = new DefaultRemoteData(activity
											.getString(R.string.uri_delete_account));
									// the account is left only once the server has deleted it ("0")
									remoteData.setOnDataReadyHandler(new Handler() {
										@Override
										public void handleMessage(Message msg) {
											// Any message other than DATA_READY, and any
											// DATA_READY whose body is not exactly "0", shows
											// msg.obj as a toast and keeps the user on this page.
											if (msg.what != RemoteData.DATA_READY || !"0".equals(msg.obj)) {
												Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
												return;
											}
											Toast.makeText(activity, "感谢您一如既往的支持,欢迎随时回来。", Toast.LENGTH_LONG).show();

											// This wipes every default shared preference,
											// including the saved account, password and "doSignIn"
											// flag. SignInFragment then reads an empty account, so
											// autoSignIn will not sign in again.
											SharedPreferences.Editor userEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
											userEditor.clear();
											userEditor.commit();

											return2Welcome();
										}
									});
									remoteData.fetch();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	@Override
	public void onClick(View view) {
		// The intent stays null for the buttons that open dialogs, and for rows whose
		// Profile.checkSignIn call returns false; then nothing is started.
		Intent intent = null;
		switch(view.getId()) {
		case R.id.profile:
			intent = new Intent(activity, ProfileActivity.class);
			break;
		case R.id.button_remove_account:
			confirmRemoveAccount();
			break;
		case R.id.button_sign_out:
			signOut();
			// The early return skips the slide-in transition at the end, since only a dialog is
			// shown.
			return;
		case R.id.change_passwd:
			// ChangePasswordActivity opens only when Profile.checkSignIn(activity) returns true.
			if(Profile.checkSignIn(activity)) {
				intent = new Intent(getActivity(), ChangePasswordActivity.class);
			}
			break;
		case R.id.contactToService:
			if(Profile.checkSignIn(activity)) {
				intent = new Intent(getActivity(), ServiceProfileActivity.class);
				intent.putExtra("slide", true);
			}
			break;
		case R.id.traceNote:
			intent = new Intent(activity, InfListNoteFragmentActivity.class);
			// The same note-list activity is opened in note mode, with a fixed title and the
			// "slide" flag.
			intent.putExtra("title", "跟踪笔记");
			intent.putExtra("note", true);
			intent.putExtra("slide", true);
			break;
		case R.id.privacy:
			intent = new Intent(activity, PrivacyActivity.class);
			break;
		}
		
		if(intent != null)
			startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
	}
}
