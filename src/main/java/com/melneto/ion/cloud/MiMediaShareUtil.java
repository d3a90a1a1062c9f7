/*
 * Static helpers that drive a remote HTTPS service through Commons HttpClient, one request per
 * call, and keep the results in shared maps on CloudConst. login1 fills
 * CloudConst.miMediaShareLogin, and every later request reads its authToken from there.
 * checkDeviceList1 fills CloudConst.miMediaShareDevices, whose deviceId fileStreamOpen1 also
 * needs, so login and device listing must succeed before a file stream is opened, written and
 * closed. Each single-attempt method builds a URL, sets ten-second timeouts, binds the https
 * protocol, reads the body and parses JSON, and returns false or null on any failure. Each public
 * operation has a retry wrapper that calls its "1" variant up to a given count, stopping at the
 * first success.
 */
package com.melneto.ion.cloud;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiMedia工具类
 * */
public class MiMediaShareUtil {
	/**
	 * 登录。
	 */

	public static boolean login(String emailAddress, String password,
			int loginSum) {
		// Tries login1 at most loginSum times and stops at the first success; with loginSum 3
		// where attempts one and two fail and three succeeds, three requests go out and the result
		// is true, while a loginSum of 0 or less sends nothing and returns false.
		boolean tiso=false;
		for (int i = loginSum; i > 0; i--) {
			if(login1(emailAddress, password)){
				tiso=true;
				break;
			}
		}
		return tiso;
	}
	/**
	 * One login attempt: true only for HTTP 200 with a body holding account.accountId,
	 * session.authToken, createdDateTime and expirationDateTime, and status.code, name and
	 * version; any network, read or JSON failure returns false.
	 */
	public static boolean login1(String emailAddress, String password) {
		String url = CloudConst.serviceUrl + "/auth-service/session/login?apiKey=YOUR_API_KEY&emailAddress="
				+ encode(emailAddress) + "&password=" + encode(password);
		HttpClient client = new HttpClient();
		// Connect and read timeouts are both 10,000 ms, so a stalled server ends this attempt
		// after about ten seconds and lets the retry loop move on.
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);

        // Must run before executeMethod so the client is already bound to the https protocol for
        // this URL's host and port.
        supportSSL(url, client);  
 
        GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",

				"utf-8");
		// Stays 0 when executeMethod throws, which fails the 200 check below and leads to release
		// and false.
		int statusCode = 0;
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (statusCode == HttpStatus.SC_OK) {
			
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				// Lines are joined without their line breaks, which JSON parsing does not need.
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}
				try {
					JSONObject jsonObject = new JSONObject(sbf.toString());
					// Each nested object is fetched and then reparsed from its string form; a
					// missing key throws JSONException and ends the attempt with false.
					Object account= jsonObject.get("account");
					JSONObject jsonObjectAccount = new JSONObject(account.toString());
					String accountId=jsonObjectAccount.get("accountId").toString();
					HashMap<String, String> map = new HashMap<String, String>();
				
					
					JSONObject jsonObjectsession = new JSONObject(sbf.toString());
					Object session= jsonObjectsession.get("session");
					JSONObject jsonObjectAuthToken = new JSONObject(session.toString());
					String authToken=jsonObjectAuthToken.getString("authToken").toString();
					String createdDateTime=jsonObjectAuthToken.getString("createdDateTime").toString();
					String expirationDateTime=jsonObjectAuthToken.getString("expirationDateTime").toString();
					
					JSONObject jsonObjectStatus = new JSONObject(sbf.toString());
					Object status= jsonObjectStatus.get("status");
					JSONObject jsonObjectCode = new JSONObject(status.toString());
					String code=jsonObjectCode.getString("code").toString();
					String name=jsonObjectCode.getString("name").toString();
					String version=jsonObjectCode.getString("version").toString();
					//写入存储登录信息
					CloudConst.miMediaShareLogin.clear();
					map.put("accountId", accountId);
					map.put("authToken", authToken);
					map.put("createdDateTime", createdDateTime);
					map.put("expirationDateTime", expirationDateTime);
					map.put("code", code);
					map.put("name", name);
					map.put("version", version);
					//写入存储登录信息
					CloudConst.miMediaShareLogin.put("accountId", accountId);
					CloudConst.miMediaShareLogin.put("authToken", authToken);
					CloudConst.miMediaShareLogin.put("createdDateTime", createdDateTime);
					CloudConst.miMediaShareLogin.put("expirationDateTime", expirationDateTime);
					CloudConst.miMediaShareLogin.put("code", code);
					CloudConst.miMediaShareLogin.put("name", name);
					CloudConst.miMediaShareLogin.put("version", version);
					//添加miMedia登录的账号
					CloudConst.miMediaShareLogin.put("userName", emailAddress);
					System.out.println("登录成功");
					// The connection is released on this success path as well as on the
					// fall-through path at the end.
					method.releaseConnection();
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		method.releaseConnection();
		return  false;
	}

	/**
	 * 退出登录。
	 */
	public static boolean logout(int logoutSum) {
		// Same retry pattern as login: at most logoutSum calls to logout1, true at the first
		// success.
		boolean tiso=false;
		for (int i = logoutSum; i > 0; i--) {
			if(logout1()){
				tiso=true;
				break;
			}
		}
		return tiso;
	}
	public static boolean logout1() {
		// Needs login1 to have stored authToken in the shared login map first.
		String url = CloudConst.serviceUrl + "/auth-service/session/logout?apiKey=YOUR_API_KEY&authToken="
				+ CloudConst.miMediaShareLogin.get("authToken").toString();

		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		
        supportSSL(url, client);  
		

		GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int statusCode = 0;
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (statusCode == HttpStatus.SC_OK) {
			
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}
				try {
					JSONObject jsonObjectlogout = new JSONObject(sbf.toString());
					HashMap<String, String> loadmap = new HashMap<String, String>();
					Object logout = jsonObjectlogout.get("status");
					JSONObject jsonObjectlogoutCode = new JSONObject(
							logout.toString());
					String code = jsonObjectlogoutCode.getString("code")
							.toString();
					String name = jsonObjectlogoutCode.getString("name")
							.toString();
					String version = jsonObjectlogoutCode.getString("version")
							.toString();
					loadmap.put("code", code);
					loadmap.put("name", name);
					loadmap.put("version", version);
					// The old logout map is emptied and the field is then pointed at a new map
					// holding only code, name and version.
					CloudConst.miMediaShareLogout.clear();
					CloudConst.miMediaShareLogout = loadmap;
					
					System.out.println("退出成功");
					method.releaseConnection();
					
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		method.releaseConnection();
		return  false;
	}

	/**
	 * 是否登录。
	 */
	public static boolean checkLogin(int checkLoginSum) {
		// A server answer of isLoggedIn false counts like a failed request here, so it is retried
		// until the count runs out.
		boolean tiso=false;
		for (int i = checkLoginSum; i > 0; i--) {
			if(checkLogin1()){
				tiso=true;
				break;
			}
		}
		return tiso;
	}
	/**
	 * Returns the server's session.isLoggedIn value; a non-200 status, a read error, or a missing
	 * status or session object gives false.
	 */
	public static boolean checkLogin1() {
		String url = CloudConst.serviceUrl + "/auth-service/session/is-logged-in?apiKey=YOUR_API_KEY&authToken="
				+ CloudConst.miMediaShareLogin.get("authToken").toString();

		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		
        supportSSL(url, client);  

		
		GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int statusCode = 0;
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (statusCode == HttpStatus.SC_OK) {
			
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}
				try {
					JSONObject jsonObjectStatus = new JSONObject(sbf.toString());
					HashMap<String, String> loadmapStatus = new HashMap<String, String>();
					Object status = jsonObjectStatus.get("status");
					JSONObject jsonObjectStatusCode = new JSONObject(
							status.toString());
					String code = jsonObjectStatusCode.getString("code")
							.toString();
					String name = jsonObjectStatusCode.getString("name")
							.toString();
					String version = jsonObjectStatusCode
							.getString("version").toString();
						
					JSONObject jsonObjectsession = new JSONObject(
							sbf.toString());
					Object session = jsonObjectsession.get("session");
					JSONObject jsonObjectAuthToken = new JSONObject(
							session.toString());
					// getBoolean accepts a JSON boolean or the strings "true" and "false", and
					// throws JSONException otherwise.
					boolean isLoggedIn = jsonObjectAuthToken.getBoolean("isLoggedIn");
					loadmapStatus.put("code", code);
					loadmapStatus.put("name", name);
					loadmapStatus.put("version", version);
					System.out.println("是否登录=="+isLoggedIn);
					method.releaseConnection();
					return isLoggedIn;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		method.releaseConnection();
		return  false;
	}

	/**
	 * 查询设备列表。
	 */

	public static boolean checkDeviceList(int checkDeviceListsum) {
		// Retries checkDeviceList1 up to checkDeviceListsum times and stops once a non-empty
		// device list has been stored.
		boolean tiso=false;
		for (int i = checkDeviceListsum; i > 0; i--) {
			if(checkDeviceList1()){
				tiso=true;
				break;
			}
		}
		return tiso;
	}
	/**
	 * True only for HTTP 200 with a non-empty devices array; CloudConst.miMediaShareDevices then
	 * holds the deviceId, deviceName and deviceType of one device.
	 */
	public static boolean checkDeviceList1() {
		String url = CloudConst.serviceUrl + "/device-service/device/list?apiKey=YOUR_API_KEY&authToken="
				+ CloudConst.miMediaShareLogin.get("authToken").toString();
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		
       supportSSL(url, client);

		GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int statusCode = 0;
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (statusCode == HttpStatus.SC_OK) {
			
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}
				try {
					JSONObject jsonObjectStatus = new JSONObject(sbf.toString());
					HashMap<String, String> loadmapStatus = new HashMap<String, String>();
					Object status = jsonObjectStatus.get("status");
					JSONObject jsonObjectStatusCode = new JSONObject(
							status.toString());
					String code = jsonObjectStatusCode.getString("code")
							.toString();
					String name = jsonObjectStatusCode.getString("name")
							.toString();
					String version = jsonObjectStatusCode
							.getString("version").toString();
						
					JSONObject jsonObjectsession = new JSONObject(
							sbf.toString());
					// Throws JSONException when devices is missing or not an array, which makes
					// this attempt return false.
					JSONArray jsonObjectDevices = jsonObjectsession.getJSONArray("devices");
					// Every device writes to the same three keys of one map, so after the loop the
					// shared map holds the last device's fields; with devices A then B, deviceId
					// is B's.
					for (int i = 0; i < jsonObjectDevices.length(); i++) {
								Object object = jsonObjectDevices.get(i);
						        JSONObject jsonObject = new JSONObject(
								object.toString());
						String deviceId = jsonObject.getString("deviceId");
						String deviceName = jsonObject.getString("name");
						String deviceType = jsonObject.getString("type");
						CloudConst.miMediaShareDevices.clear();
						loadmapStatus.put("deviceId", deviceId);
						loadmapStatus.put("deviceName", deviceName);
						loadmapStatus.put("deviceType", deviceType);
						CloudConst.miMediaShareDevices = loadmapStatus;
						System.out.println("查找deviceId成功");
					  }
					method.releaseConnection();
					// An empty array returns false, and the loop body never runs, so the shared
					// device map is left unchanged.
					return jsonObjectDevices.length() > 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		method.releaseConnection();
		return  false;
	}

	/**
	 * 请求打开文件流
	 */
	public static String fileStreamOpen(String path,String fileName,int filesum) {
		// Starts as "", so a filesum of 0 or less returns the empty string; otherwise the first
		// non-empty URL is returned, or the last attempt's null when every attempt fails.
		String writeURL="";
		for (int i = filesum; i > 0; i--) {
			writeURL=fileStreamOpen1(path, fileName);
			if (writeURL!=null&&!writeURL.equals("")) {
				break;
			}
		}
		return writeURL;
	}
	/**
	 * Needs authToken from login1 and deviceId from checkDeviceList1. Returns the response's
	 * fileStreamUrl, or null on any failure.
	 */
	public static String fileStreamOpen1(String path,String fileName) {
		
		String url = CloudConst.serviceUrl + "/file-service/file-stream/open?apiKey=YOUR_API_KEY&authToken="
				+ CloudConst.miMediaShareLogin.get("authToken").toString()
				+ "&deviceId="
				+ CloudConst.miMediaShareDevices.get("deviceId").toString()
				+ "&path="+"/"+"&fileName=" + fileName;

		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		
       supportSSL(url, client);

		GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int statusCode = 0;
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {
			// The exception is not rethrown: statusCode stays 0 and the method returns null.
			System.out.println("服务器不能打开");
		}
		if (statusCode == HttpStatus.SC_OK) {
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}

				try {
					String writeURL;
					JSONObject jsseionWrite = new JSONObject(sbf.toString());
					// The stream URL is returned as received; fileStreamWrite1 appends "start:end"
					// straight onto its end.
					writeURL = jsseionWrite.get("fileStreamUrl").toString();
					String fileToken = jsseionWrite.get("fileToken").toString();
					HashMap<String, String> writesessionmap = new HashMap<String, String>();
					Object status = jsseionWrite.get("status");
					JSONObject jsonObjectapkupgradeCode = new JSONObject(
							status.toString());
					String code = jsonObjectapkupgradeCode.getString("code")
							.toString();
					String name = jsonObjectapkupgradeCode.getString("name")
							.toString();
					String version = jsonObjectapkupgradeCode
							.getString("version").toString();
					writesessionmap.put("code", code);
					writesessionmap.put("name", name);
					writesessionmap.put("version", version);
					writesessionmap.put("writeURL", writeURL);
					writesessionmap.put("fileToken", fileToken);
					System.out.println("文件打开成功=======");
					method.releaseConnection();
					return writeURL;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		method.releaseConnection();
		return null;
	}
	
	
	
	/**
	 * File转化为byte数组
	 * */
	public static void entityByteArray(File file, String writeURL,int fileEntiySum,Handler mhandlerMiMediaSare,String fileName) {

		// Reads the file in chunks of fileEntiySum bytes and wraps each chunk in a
		// ByteArrayRequestEntity. The start and end values track the chunk offsets and lengths;
		// for a 10-byte file and a chunk size of 4, end is printed as 4, 4 and then 10 - 8 = 2.
		InputStream fis;
		try {
			long end = 0;
			long start = 0;
			long fileLength = file.length();// 文件总长度

			fis = new FileInputStream(file);
			// The chunk size must be positive: a negative size throws and is caught below, and
			// with 0 every read returns 0, so the loop never reaches -1.
			byte[] buf = new byte[fileEntiySum];// 一次放入内存的读取数据长度
			int len;
			ByteArrayOutputStream bytestream = null;//文件流
			do {
				len = fis.read(buf);
				if (len > 0) {
					bytestream = new ByteArrayOutputStream();//bytestream文件流
					bytestream.write(buf, 0, len);
					new ByteArrayRequestEntity(bytestream.toByteArray());
					if (start < fileLength) {
						// A full chunk advances start by the chunk size; the last, shorter chunk
						// keeps start and sets end to the remaining length.
						if (start + fileEntiySum < fileLength) {// 整块长度为fileEntiySum，最后一块为剩余长度
							end = fileEntiySum;
							start = start + fileEntiySum;
						} else {
							end = fileLength - start;
						}
					} else {
						end = fileLength - start;
					}
					System.out.println("end===" + end);
				}
			} while (len != -1);
			fis.close();
			// An empty file never sets bytestream, so this close throws and control goes to the
			// catch below.
			bytestream.close();
			
		} catch (Exception e) {
			System.out.println("上传异常==========");
			e.printStackTrace();
		}

	}
	/**
	 * 写入文件流，失败时重试
	 * */
	public static boolean fileStreamWrite(String writeURL, long start,long end, ByteArrayRequestEntity entity,String fileName,int sum) {
		// Returns true at the first successful write; a sum of 0 or less sends nothing and returns
		// false.
		for (int i = sum; i > 0; i--) {
			if(fileStreamWrite1(writeURL, start, end, entity,fileName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 写入文件流
	 * */
	public static boolean fileStreamWrite1(String writeURL, long start,long end, ByteArrayRequestEntity entity,String fileName) {
		String url = "";
		// The byte range is appended as "start:end", so start 4096 and end 8192 make the URL end
		// in "4096:8192".
		url = writeURL + start + ":" + end;
		System.out.println("url009==" + url);
		HttpClient client = new HttpClient();
		System.out.println("有没有5555555555555555555=");
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		System.out.println("有没有66666666666666666=");
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		System.out.println("有没有777777777777777777=");

        supportSSL(url, client);    
		System.out.println("有没有4444444444444444444=");
		// The caller's entity becomes the POST body; ByteArrayRequestEntity is repeatable, so the
		// retry wrapper can send the same entity again.
		PostMethod method = new PostMethod(url);
		System.out.println("有没有999999999999999999=");
		System.out.println("有没有3333333333333=");
		method.setRequestEntity(entity);
		System.out.println("有没有111111111111=");
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int code = 0;
		try {
			System.out.println("有没有code===");
			code = client.executeMethod(method);
			System.out.println("有没有code===?????????????");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("statusCode===" + code);
		// Success needs HTTP 200 and a body with bytes and status.code, name and version; anything
		// else returns false.
		if (code == HttpStatus.SC_OK) {

			try {
				InputStream inBuf = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						inBuf));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}

				try {
					JSONObject jsseionWrite = new JSONObject(sbf.toString());
					System.out.println("write ===" + jsseionWrite);
					String writeBytes = jsseionWrite.get("bytes").toString();
					HashMap<String, String> writesessionmap = new HashMap<String, String>();
					Object status = jsseionWrite.get("status");
					JSONObject jsonObjectapkupgradeCode = new JSONObject(
							status.toString());
					String code1 = jsonObjectapkupgradeCode.getString("code")
							.toString();
					String name = jsonObjectapkupgradeCode.getString("name")
							.toString();
					String version = jsonObjectapkupgradeCode
							.getString("version").toString();
					writesessionmap.put("code", code1);
					writesessionmap.put("name", name);
					writesessionmap.put("version", version);
					writesessionmap.put("writeBytes", writeBytes);
					
					
					System.out.println("文件开始上传=======" + "code ==" + code1);
					method.releaseConnection();
					return true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		method.releaseConnection();
		return false;
	}

	/**
	 * 关闭文件流
	 */
	public static boolean fileStreamClose(String fileToken,
			int fileStreamClose) {
		// Retries fileStreamClose1 at most fileStreamClose times and stops at the first success.
		boolean tison=false;
		for (int i = fileStreamClose; i >0; i--) {
			if(fileStreamClose1(fileToken) ){
				tison=true;
				break;
			}
		}
		return tison;
	}
	public static boolean fileStreamClose1(String fileToken
			) {
		// Uses authToken from the login map together with the fileToken supplied by the caller.
		String url = CloudConst.serviceUrl + "/file-service/file-stream/close?apiKey=YOUR_API_KEY&authToken="
				+ CloudConst.miMediaShareLogin.get("authToken").toString()
				+ "&fileToken=" + fileToken;

		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(10000);
		
       supportSSL(url, client);
		

		GetMethod method = new GetMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		int statusCode = 0;
		// The exception is dropped without output; statusCode stays 0, so the attempt returns
		// false.
		try {
			statusCode = client.executeMethod(method);
		} catch (Exception e) {

		}
		if (statusCode == HttpStatus.SC_OK) {
			
			try {
				InputStream is = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sbf = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					sbf.append(line);
					line = br.readLine();
				}
				try {
					JSONObject jsseionWrite = new JSONObject(sbf.toString());
					HashMap<String, String> writesessionmap = new HashMap<String, String>();
					Object status = jsseionWrite.get("status");
					JSONObject jsonObjectapkupgradeCode = new JSONObject(
							status.toString());
					String code = jsonObjectapkupgradeCode.getString("code")
							.toString();
					String name = jsonObjectapkupgradeCode.getString("name")
							.toString();
					String version = jsonObjectapkupgradeCode
							.getString("version").toString();
					writesessionmap.put("code", code);
					writesessionmap.put("name", name);
					writesessionmap.put("version", version);
					System.out.println("文件上传已经完成=======");
					method.releaseConnection();
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		method.releaseConnection();
		return false;
	}
	/**
	 * URL-encodes the value as UTF-8, turning a space into "+" and "&" into "%26"; UTF-8 is always
	 * available in Java, so the raw-value fallback is only a formal catch.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * A malformed URL or a setup error only prints a stack trace, and the request then runs with
	 * whatever host configuration the client already has.
	 */
	private static void supportSSL(String url,HttpClient client) {
        try {  
            setSSLProtocol(url, client);  
        } catch (Exception ffe) {  
            ffe.printStackTrace();  
        }  
    }  
	private static void setSSLProtocol(String strUrl, HttpClient client) throws Exception {  
        URL url = new URL(strUrl);  
        String host = url.getHost();  
        int port = url.getPort();  
        if(port <= 0) {  
            port = 443;  
        }  
          
        Protocol authhttps = new Protocol("https", new SSLProtocolSocketFactory(), port);  
        // registerProtocol updates a process-wide registry, so each call replaces the "https"
        // entry for every HttpClient in the process with this port.
        Protocol.registerProtocol("https", authhttps);  
        // Binds this client to the host, port and protocol above, so the method executed next
        // connects through the SSL socket factory.
        client.getHostConfiguration().setHost(host, port, authhttps);     
    }  	

}
