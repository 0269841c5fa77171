/*
 * Collects company, contact, mobile, password and a verification code, checks them locally and
 * posts them to the register URI. getVerifyCode shows a PopLoading overlay and fetches the code
 * image through RemoteImage, and imageReadyHandler puts the bitmap in place. onDataReadyHandler
 * handles the register reply. On a "SUCCESS" reply, onSuccess stages account, mobile, password and
 * remember=true in the default shared preferences, lets the user choose in a dialog whether to
 * sign in now, commits, and switches to page 0. The register button is disabled while a request
 * runs and is enabled again on each failure path.
 */
package com.dalmebex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.remote.RemoteImage;
import com.dalmebex.widgets.PopLoading;

public class RegisterFragment extends BaseFragment {
	/**
	 * The overlay is created lazily by showPopLoading the first time it is needed and is reused
	 * after that.
	 */
	PopLoading popLoading;
	EditText company, contact, mobile, passwd, verifyCode;
	Button btRegister;
	ImageView imageVerifycode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register, container, false);
		init();
		return view;
	}
	
	@Override
	protected void init() {
		super.init();
		company = (EditText) view.findViewById(R.id.company);
		contact = (EditText) view.findViewById(R.id.contact);
		mobile = (EditText) view.findViewById(R.id.mobile);
		passwd = (EditText) view.findViewById(R.id.passwd);
		verifyCode = (EditText) view.findViewById(R.id.verify_code);
		imageVerifycode = (ImageView) view.findViewById(R.id.image_verify_code);
		
		view.findViewById(R.id.get_verify_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		
		btRegister = (Button) view.findViewById(R.id.button_register);
		btRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	private void getVerifyCode() {
		String imageMessage = "正在获取验证码...";
		showPopLoading(imageMessage);
		// The image request is a separate RemoteImage, so its reply goes to imageReadyHandler and
		// not to the register handler.
		RemoteData remoteImage = new RemoteImage(activity.getString(R.string.uri_get_verify_code));
		remoteImage.setOnDataReadyHandler(imageReadyHandler);
		remoteImage.fetch();
	}
	
	private void closePopLoading() {
		if (null != popLoading)
			popLoading.close();
	}

	private void showPopLoading(String message) {
		// The overlay is anchored to the registerMain view, and it is built only once.
		if (null == popLoading)
			popLoading = new PopLoading(activity, view.findViewById(R.id.registerMain));

		popLoading.show(message);
	}

	/**
	 * Fields are checked top to bottom. The first failure shows a toast, moves focus to that field
	 * and returns false, so only one error is reported per tap.
	 */
	private boolean checkFields() {
		
		String textValue = company.getText().toString().trim();
		// Company must be non-empty and not only digits: "123" is rejected, while "A1" passes.
		if (textValue.isEmpty() || textValue.matches("^[0-9]*$")) {
			Toast.makeText(activity, "请填写正确的公司名称", Toast.LENGTH_LONG).show();
			company.requestFocus();
			company.requestFocusFromTouch();
			return false;
		}
		
		textValue = contact.getText().toString().trim();
		if (textValue.isEmpty() || textValue.matches("^[0-9]*$")) {
			Toast.makeText(activity, "请填写正确的联系人名称", Toast.LENGTH_LONG).show();
			contact.requestFocus();
			contact.requestFocusFromTouch();
			return false;
		}
		
		textValue = mobile.getText().toString().trim();
		// Mobile must be "1" followed by ten digits, eleven digits in all. "13800000000" passes;
		// "2380000000" and "1380000000" (ten digits) fail.
		if (textValue.isEmpty() || !textValue.matches("^1[0-9]{2}[0-9]{8}$")) {
			Toast.makeText(activity, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
			mobile.requestFocus();
			mobile.requestFocusFromTouch();
			return false;
		}
		
		textValue = passwd.getText().toString().trim();
		// The password must be 6 to 15 ASCII letters or digits after trimming. "abc12" (5
		// characters) and "abc_123" (underscore) both fail.
		if (textValue.length() < 6 || textValue.length() > 15 || !textValue.matches("^[a-zA-Z0-9]*$")) {
			Toast.makeText(activity, "密码应该设置为6-15位字母或数字", Toast.LENGTH_LONG).show();
			passwd.requestFocus();
			passwd.requestFocusFromTouch();
			return false;
		}

		textValue = verifyCode.getText().toString().trim();
		if (textValue.isEmpty()) {
			Toast.makeText(activity, "请填写验证码", Toast.LENGTH_LONG).show();
			verifyCode.requestFocus();
			verifyCode.requestFocusFromTouch();
			return false;
		}
		
		return true;
	}

	private void register() {
		// The button is disabled before validation. It is enabled again right here if validation
		// fails, and by onDataReadyHandler on failure replies.
		btRegister.setEnabled(false);
		if (!checkFields()) {
			btRegister.setEnabled(true);
			return;
		}
		RemoteData remoteData = new DefaultRemoteData(activity.getString(R.string.uri_register));
		remoteData.setOnDataReadyHandler(onDataReadyHandler);
		// Each value is trimmed exactly as checkFields checked it, so what is sent matches what
		// was validated.
		remoteData.appendParam("code", verifyCode.getText().toString().trim());
		remoteData.appendParam("infounit", company.getText().toString().trim());
		remoteData.appendParam("infoman", contact.getText().toString().trim());
		remoteData.appendParam("infophone", mobile.getText().toString().trim());
		remoteData.appendParam("infopasswd", passwd.getText().toString().trim());
		remoteData.fetch();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there.
	 */
	private Handler onDataReadyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closePopLoading();
			switch (msg.what) {
			case RemoteData.DATA_READY:
				// Worked example: the reply "SUCCESS|12345" has the first 8 characters dropped,
				// and onSuccess receives "12345".
				String ret = (String) msg.obj;
				// the new account follows the "SUCCESS" prefix and one separator character
				if (ret.startsWith("SUCCESS"))
					onSuccess(ret.substring(8, ret.length()));
				else {
					btRegister.setEnabled(true);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Message codes other than DATA_READY and SERVER_ERROR fall through without a toast
			// and leave the button disabled.
			case RemoteData.SERVER_ERROR:
				btRegister.setEnabled(true);
				Toast.makeText(activity, "无法连接到服务器，请检查网络连接", Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Handler imageReadyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closePopLoading();
			switch (msg.what) {
			case RemoteData.DATA_READY:
				// On DATA_READY, msg.obj is expected to be a Bitmap from RemoteImage.
				imageVerifycode.setImageBitmap((Bitmap) msg.obj);
				break;
			case RemoteData.SERVER_ERROR:
				Toast.makeText(activity, "获取验证码失败, 请重试", Toast.LENGTH_LONG)
					.show();
				break;
			}
		}
	};

	/**
	 * The staged edits are committed only inside the two button handlers, together with the
	 * "doSignIn" choice, so nothing is written until a button is pressed.
	 */
	private void onSuccess(String account) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString("account", account);
		spEditor.putString("mobile", mobile.getText().toString().trim());
		spEditor.putString("password", passwd.getText().toString().trim());
		spEditor.putBoolean("remember", true);

		new AlertDialog.Builder(activity)
				.setTitle("注册成功!")
				.setMessage(
						"您已成功注册成为招标采购导航网(www.portal.example)用户, 现在登录进入吗?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting "doSignIn" to true makes SignInFragment.autoSignIn sign in
						// without a tap, because "remember" is true and the account is non-empty.
						spEditor.putBoolean("doSignIn", true);
						spEditor.commit();
						activity.switchToPage(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With "doSignIn" false, the sign-in page only pre-fills the new account
						// and password.
						spEditor.putBoolean("doSignIn", false);
						spEditor.commit();
						activity.switchToPage(0);
					}
				}).show();
	}
}
