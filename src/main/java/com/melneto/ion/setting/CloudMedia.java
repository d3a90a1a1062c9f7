/*
 * Shows a cloud account screen where the user can log in through a dialog, log out, or open a
 * signup page in the browser. The static CloudConst.miMediaLoginSuccess flag is read in onCreate
 * to pick the starting layout, and it is written by the login and logout threads. Those threads
 * call MiMediaShareUtil off the main thread and then post a what-code to popHandler, so the
 * account text and button visibility change on the main thread. Credentials that log in
 * successfully are stored in the "CloudLoginConfig" preferences and fill the login form next time.
 */
package com.melneto.ion.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.R;
import com.melneto.ion.asyntask.InternetWifiChangeTask;
import com.melneto.ion.cloud.CloudConst;
import com.melneto.ion.cloud.MiMediaShareUtil;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.WifiUtil;

/**
 * 云相册
 */
public class CloudMedia extends Activity {

	// 标示ProgressDialog类型
	private static final int DIALOG_PROGRESS = 0;
	
	// Cloud 账号设置
	private Button cloudLogin;
	
	// Cloud 登出
	private Button cloudLogout;
	
	// 注册账号
	private Button cloudRegister;
	
	// 账号
	private TextView cloudAccout;
	
	// 进度Dialog
	private ProgressDialog mProgressDialog;
	
	// 运行次数
	private int runCount = 3; 
	
	/**
	 * Set true only by WifiChangeTask, and only after the phone reports Const.local_ssid as its
	 * current network.
	 */
	private boolean netWifi = false;
	
	// 取试弹出框方式 ============
	public Handler popHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "Cloud login fail", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Same layout as the logged-in branch of onCreate; the name comes from the map the
				// login call filled.
				cloudAccout.setText(CloudConst.miMediaShareLogin.get("userName"));
				cloudLogout.setVisibility(View.VISIBLE);
				cloudLogin.setVisibility(View.GONE);
				cloudRegister.setVisibility(View.GONE);
				break;
			case 2: 
				cloudAccout.setText("No account information");
				cloudLogout.setVisibility(View.GONE);
				cloudLogin.setVisibility(View.VISIBLE);
				cloudRegister.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Answering Yes reruns the network switch with the extra true argument, as
				// showAlertDialog shows.
				showAlertDialog("Switch to \"Camera/Internet\" time out. Do you want reconnect again?");
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			dialog = mProgressDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("打开 cloudMedia =========");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_media);
		
		// Cloud login
		cloudLogin = (Button) findViewById(R.id.cloud_login_setting);
		
		// cloud logout
		cloudLogout = (Button) findViewById(R.id.cloud_logout_setting);
		
		// cloud accout
		cloudAccout = (TextView) findViewById(R.id.cloud_accout);
		
		// 注册账号
		cloudRegister = (Button) findViewById(R.id.cloud_register);
		
		// The flag is static, so a login made before this screen opened is shown straight away.
		if (CloudConst.miMediaLoginSuccess) {
			// 显示帐号
			cloudAccout.setText(CloudConst.miMediaShareLogin.get("userName"));
			cloudLogout.setVisibility(View.VISIBLE);
			// Login view no show
			cloudLogin.setVisibility(View.GONE);
			// 注册按钮不显示
			cloudRegister.setVisibility(View.GONE);
		} else {
			cloudAccout.setText("No account information");
			cloudLogout.setVisibility(View.GONE);
			cloudLogin.setVisibility(View.VISIBLE);
			// 注册按钮显示
			cloudRegister.setVisibility(View.VISIBLE);
		}
		// Starts the network switch for this screen when it opens; the "CloudMedia" tag tells the
		// task which screen started it.
		new InternetWifiChangeTask(this, "CloudMedia").execute(null, null, null);

	}
	
	public void cloudLogin(View v) {
		
		// inflate 登陆框 布局
		LinearLayout loginForm = (LinearLayout) getLayoutInflater().inflate(R.layout.mimedia_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// 用户名 和 密码
		final EditText name = (EditText) loginForm.findViewById(R.id.name);
		final EditText key  = (EditText) loginForm.findViewById(R.id.key);
		SharedPreferences cSp = getSharedPreferences("CloudLoginConfig", 0);
		// The form is prefilled only when an email was saved; the password saved with it is
		// restored together with it.
		if (!cSp.getString("emailAddress", "").equals("")) {
			name.setText(cSp.getString("emailAddress", ""));
			key.setText(cSp.getString("password", ""));
		}
		
		builder.setView(loginForm);
		builder.setTitle("iON Cloud Login");
		builder.setCancelable(false);
		
		// yes
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, so a name made only of spaces counts as empty and gets the
				// centered toast instead of a login attempt.
				final String emailAddress = name.getText().toString().trim();
				final String password     = key.getText().toString().trim();
				
				if (emailAddress.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), "login name is empty", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (password.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), "login key is empty", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					
					// The spinner is shown before the thread starts, and both branches remove it
					// when the login call returns.
					showDialog(DIALOG_PROGRESS);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// runCount (3) is passed through to the login call; a true result is
							// the only path that stores credentials.
							if (MiMediaShareUtil.login(emailAddress, password, runCount)) {
								// MODE_PRIVATE is 0, so this is the same preferences file read
								// with mode 0 when the form opens.
								SharedPreferences cloudLoginConfig = getSharedPreferences("CloudLoginConfig",Activity.MODE_PRIVATE);
								SharedPreferences.Editor edit = cloudLoginConfig.edit();
								edit.putString("emailAddress", emailAddress);
								edit.putString("password", password);								
								edit.commit();
								CloudConst.miMediaLoginSuccess = true;
								popHandler.sendEmptyMessage(1);
								removeDialog(DIALOG_PROGRESS);
							} else {
								CloudConst.miMediaLoginSuccess = false;
								popHandler.sendEmptyMessage(0);
								removeDialog(DIALOG_PROGRESS);
							}
						}
					}).start();
				}
				
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
		
	}
	
	public void cloudRegister(View v) {
		Intent it = new Intent();
		it.addCategory(Intent.CATEGORY_BROWSABLE);
		it.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("https://online.mimedia.com/www/v1/signup/free");
		it.setData(content_url);
		// NEW_TASK starts the browser in its own task, so the page opens outside this activity's
		// back stack.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	public void cloudLogout(View v) {
		// The logout call is made only when the flag says a user is logged in. On success the flag
		// and the shared login map are cleared before code 2 switches the layout. On failure the
		// logged-in layout stays, and the spinner is still removed.
		showDialog(DIALOG_PROGRESS);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (CloudConst.miMediaLoginSuccess) {
					boolean flag = MiMediaShareUtil.logout(runCount);
					if (flag) {
						CloudConst.miMediaLoginSuccess = false;
						CloudConst.miMediaShareLogin.clear();
						popHandler.sendEmptyMessage(2);
					}
					removeDialog(DIALOG_PROGRESS);
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("CloudMedia onDestroy()");
	}
	
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The true argument is the only difference from the task started in onCreate.
				new InternetWifiChangeTask(CloudMedia.this, true, "CloudMedia").execute(null, null, null);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
	
	/**
	 * Brings the phone onto the network named by Const.local_ssid. It returns at once if the phone
	 * is already on that network. Otherwise it switches Wi-Fi on, asks for a connection with
	 * Const.local_pwd, and then polls the network name.
	 */
	public class WifiChangeTask implements Runnable {
		
		
		@Override
		public void run() {
			WifiUtil wu = new WifiUtil(CloudMedia.this);
			String ssid = wu.getSSID();
			if (ssid != null && ssid.equals(Const.local_ssid)) {
				return;
			}
			boolean b = wu.OpenWifi();
			if (b) {
				// The loop below also makes a new WifiUtil before each check, so every check reads
				// the network state again.
				wu = new WifiUtil(CloudMedia.this);
				boolean f = wu.conectionWifi(CloudMedia.this, Const.local_ssid, Const.local_pwd);
				if (f) {
					// count goes 0 to 10 with a 500 ms sleep each time, which is 11 waits or about
					// 5.5 s; the check after that, at count 11, breaks out.
					int count = 0;
					// 等待连接完成, 最多约 5 秒
					while (wu.getSSID() == null) {
						try {
							wu = new WifiUtil(CloudMedia.this);
							if (count > 10) {
								break;
							}
							count ++;
							Thread.sleep(500);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					String currentSsid = wu.getSSID();
					// The ION flags change only when the expected network was reached; after a
					// timeout nothing is set and nothing is reported.
					if (currentSsid != null && currentSsid.equals(Const.local_ssid)) {
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
						netWifi = true;
					}
					
				}
			}
			
		}
		
	}
}
