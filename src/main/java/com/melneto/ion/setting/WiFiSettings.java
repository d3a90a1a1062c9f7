/*
 * Lets the user change the SSID and WPA2 password of the connected device's Wi‑Fi access point.
 * The set button validates the three fields and then sends the new values in one of two ways:
 * through WiFiJNI calls (ION.version 15, or ION.hostFlag above 0) or as a chain of framed "cfg"
 * commands over TCP on a worker thread. Every path reports a "status" string of "1" or "0" to
 * myHandler. On success myHandler saves the values to preferences, and in either case it
 * re-enables the button. ssidHandler reacts to external messages by refreshing the SSID field or
 * offering a reconnect.
 */
package com.melneto.ion.setting;

import com.melneto.ion.ftp.ConnectState;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.asyntask.CameraWifiChangeTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.WifiUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class WiFiSettings extends Activity {

	private EditText ssid;

	private EditText password1;
	private EditText password2;
	private Button button_wifi_set, button_wifi_back;

	MyApplication application=((MyApplication)getApplication());
	
	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS=0;
	private ProgressDialog mProgressDialog;
	
	private MyHandler myHandler;

	/**
	 * Builds a non-dismissable-by-outside-touch spinner for DIALOG_PROGRESS; any other id yields
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
		case DIALOG_PROGRESS:
			mProgressDialog=new ProgressDialog(WiFiSettings.this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			dialog=mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting);

		button_wifi_set = (Button) findViewById(R.id.button_wifi_set);

		button_wifi_back = (Button) findViewById(R.id.wifi_back);

		

		ssid = (EditText) this.findViewById(R.id.ssid);
		WifiUtil util = new WifiUtil(WiFiSettings.this);
		// Pre-fills the SSID field with the current network name reported by WifiUtil.
		ssid.setText(util.getSSID());

		// Created on the UI thread in onCreate, so this handler runs its messages there and may
		// touch the views.
		myHandler=new MyHandler();
		
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);

		

		button_wifi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With tab contexts still on the dashboard list, a normal back is enough;
				// otherwise the tab activity is relaunched on its settings tab with CLEAR_TOP.
				if (Dashboard.ionTabcontextList.size()>0) {
					onBackPressed();
				} else {
					ION.tag_activity = ION.TAG_SETTING;
					Intent intent = new Intent(WiFiSettings.this, IONTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		});
	
		
		button_wifi_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String pws = password1.getText().toString();
				final String pws2 = password2.getText().toString();
				final String name = ssid.getText().toString();
				
				// Checks run in order and the first failure shows a toast and sends nothing. For
				// example, SSID "cam" with password "abc" stops at the eight-character rule, and
				// "abcdefgh" with confirmation "abcdefgX" stops at the match check.
				if (name.equals("")) {
					
					Toast toast = Toast.makeText(getApplicationContext(),
							IonContext.wifi_ssid_not_setting,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				} else if (pws.equals("")) {
					
					Toast toast = Toast.makeText(getApplicationContext(),
							IonContext.wifi_pwd__not_setting,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				} else if (pws.length() < 8){
					
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please write New Password at least 8 charactes",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				} else if (pws2.equals("")) {
					
					Toast toast = Toast.makeText(getApplicationContext(),
							IonContext.wifi_confirm_pwd__not_setting,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				} else if (!pws.equals(pws2)) {
					
					Toast toast = Toast.makeText(getApplicationContext(),
							"Passwords do not match.",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					
				} else if(ION.version>9){
					// Sending locks the button until myHandler has the camera's answer.
					v.setClickable(false);
					// Both JNI branches are identical. Because of the short-circuit &&, the
					// password is not set when setting the SSID returns a negative value. The
					// message is posted from the UI thread, so handleMessage runs on a later loop
					// pass.
					if(ION.version == 15){
						
						WiFiJNI wifijni = new WiFiJNI();
						String status = "0";
						
						if(wifijni.setActionSSID(name) >= 0 && wifijni.setActionPSW(pws) >= 0){
							status = "1";
						}
						
						Message msg=new Message();
                    	Bundle bundle=new Bundle();
                    	bundle.putString("status",status);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
					}else if(ION.hostFlag>0){
						WiFiJNI wifijni = new WiFiJNI();
						String status = "0";
						
						if(wifijni.setActionSSID(name) >= 0 && wifijni.setActionPSW(pws) >= 0){
							status = "1";
						}
						
						Message msg=new Message();
                    	Bundle bundle=new Bundle();
                    	bundle.putString("status",status);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
	
					}else{
						// Runs off the UI thread because each remote_command_line call sleeps and
						// can block for up to 5 s on connect.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// counter starts at 1 and each attempted step adds one, even a
								// failed one. If AP_SECMODE fails, counter stops at 2 and the
								// rest, including the commit, is skipped.
								int counter = 1;
								boolean flag = false;
								String cmdLine = "cfg -a AP_SSID=" + name;
								flag = remote_command_line(cmdLine,(22+name.length()));
								
								if(flag){
									flag = remote_command_line("cfg -a AP_SECMODE=WPA",28);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_SECFILE=PSK",28);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_WPA=2",22);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_CYPHER=" + '\"' + "CCMP" + '\"',30);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a PSK_KEY=" + pws,(22+pws.length()));
									counter++;
								}
								
								// the result of the commit command is checked as well
								if(flag && remote_command_line("cfg -c",13)){
									counter++;
								}
								
								String status = "0";
								// Reaching 7 requires all six set commands to succeed and the "cfg
								// -c" commit to return true (1 + 5 + 1).
								if(counter == 7){
									status = "1";
								}
								
								Message msg=new Message();
                            	Bundle bundle=new Bundle();
                            	bundle.putString("status",status);
        						msg.setData(bundle);
        						myHandler.sendMessage(msg);
								
							}
						}).start();
					}
					
				}else{
					// Versions 9 and below always use the same TCP command sequence as the branch
					// above.
					v.setClickable(false);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
								int counter = 1;
								boolean flag = false;
								String cmdLine = "cfg -a AP_SSID=" + name;
								flag = remote_command_line(cmdLine,(22+name.length()));
								
								if(flag){
									flag = remote_command_line("cfg -a AP_SECMODE=WPA",28);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_SECFILE=PSK",28);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_WPA=2",22);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a AP_CYPHER=" + '\"' + "CCMP" + '\"',30);
									counter++;
								}
								if(flag){
									flag = remote_command_line("cfg -a PSK_KEY=" + pws,(22+pws.length()));
									counter++;
								}
								
								// the result of the commit command is checked as well
								if(flag && remote_command_line("cfg -c",13)){
									counter++;
								}
								
								String status = "0";
								if(counter == 7){
									status = "1";
								}
								
								Message msg=new Message();
                            	Bundle bundle=new Bundle();
                            	bundle.putString("status",status);
        						msg.setData(bundle);
        						myHandler.sendMessage(msg);
								
					
						}
					}).start();
				}
			}
		});
		

	}
	
	/**
	 * Receives the "status" result from either send path on the UI thread.
	 */
	class MyHandler extends Handler{

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The shown senders only ever put "1" or "0" here.
			String status = msg.getData().getString("status");
			
			if(status.equals("1")){
				// Saves whatever the fields contain when the message is handled, not a copy of
				// what was sent.
				SharedPreferences sharedPrefrences=WiFiSettings.this.getSharedPreferences("wifi1",Context.MODE_PRIVATE);
				if(sharedPrefrences!=null){
					SharedPreferences.Editor editor=sharedPrefrences.edit();
					editor.putString("remote_ssid", ssid.getText().toString());
					editor.putString("remote_pwd", password1.getText().toString());
					editor.commit();
				}
				Toast toast = Toast.makeText(getApplicationContext(),
						IonContext.wifi_setting_success,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(status.equals("0")){
				Toast toast = Toast.makeText(getApplicationContext(),
						IonContext.remote_setting_failed,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Unlocks the set button after both success and failure.
			button_wifi_set.setClickable(true);
		
		}
		
	}
	
	/**
	 * Converts each byte to two lowercase hex digits. For example, 0xe1 (-31 as a signed byte)
	 * becomes "e1", and 5 becomes "5", which is padded to "05". The lowercase output is what the
	 * "e1" comparison in remote_command_line relies on.
	 */
	public static String[] bytes2HexString(byte[] b) {
		String[] receive = new String[b.length];
		for (int i = 0; i < b.length; i++) {
			int in = b[i] & 0xff;
			String tmp = Integer.toHexString(in);

			if (tmp.length() == 1) {
				tmp = '0' + tmp;
			}
			receive[i] = tmp;
		}
		return receive;
	}
	
	/**
	 * Sends a framed config command to the camera over TCP; a reply starting
	 * with 0xe1 means the command was accepted.
	 */
	private static boolean remote_command_line(String paramter, int cmdLenght) {
		
		// Stays false unless the first reply byte is 0xe1, including when any IOException is
		// thrown.
		boolean isExecuted = false;
		Socket sock = null;
		
		try {
			// Waits 200 ms before every connection, so the commands in a chain are spaced at least
			// that far apart.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			
			sock = new Socket();

			SocketAddress dest = new InetSocketAddress(ConnectState.hostName,6667);
			// Connects to port 6667 on ConnectState.hostName, giving up after 5000 ms.
			sock.connect(dest,5000);

			
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));

			if (!sock.isConnected() || sock.isOutputShutdown()) {
				isExecuted = false;
			} else {
				// cmdLenght is the total frame size: six header bytes, the command and a trailing
				// zero. For "cfg -c", 6 + 6 + 1 = 13. writeByte keeps only the low 8 bits, so a
				// frame longer than 255 bytes wraps.
				dos.writeByte(0x5a);
				dos.writeByte(cmdLenght);
				dos.writeByte(0x0);
				dos.writeByte(0x0);
				dos.writeByte(0x0);
				dos.writeByte(0x42);
				// writeBytes sends only the low byte of each char.
				dos.writeBytes(paramter);
				dos.writeByte(0x0);
				dos.flush();
			}
			
			DataInputStream input = new DataInputStream(sock.getInputStream());
			byte[] buffer = new byte[5];
			// Reads up to five bytes. Positions left unfilled keep 0 and appear as "00", and only
			// the first byte decides the result.
			input.read(buffer);
			
			String[] res=bytes2HexString(buffer);
			int length=res.length;
			
			System.out.println(" hexString[0]="+res[0]);
			if (length > 0) {
				
				if (res[0].equals("e1")) {
					isExecuted = true;
				}
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			
			try {
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return isExecuted;
	}
	
    
	/**
	 * Asks whether to retry. "Yes" starts a CameraWifiChangeTask tagged "WiFiSettings", and "No"
	 * only closes the dialog.
	 */
	private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WiFiSettings.this);
        builder.setTitle(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new CameraWifiChangeTask(WiFiSettings.this, true, "WiFiSettings").execute(null, null, null);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
       
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	/*
	 * Handler
	 */
	
	public Handler ssidHandler = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
			// what 0 refreshes the SSID field only while ION.isConnectionIONCamera is set, and
			// what 1 reports the "Camera/Internet" switch timeout with a retry prompt.
			switch(msg.what){
			case 0:
    			String remote_ssid1=new WifiUtil(WiFiSettings.this).getSSID();
    			if(ssid!=null&&ION.isConnectionIONCamera){
    				ssid.setText(remote_ssid1);
    			}
				break;
			case 1:
				showAlertDialog("Switch to \"Camera/Internet\" time out. Do you want reconnect again?");
				break;
			}
			super.handleMessage(msg);
		}
	};

}
