/*
 * Bridges Unity calls to the GBSDK: Unity invokes the public methods by name, and each posts its
 * SDK call to the UI thread of UnityPlayer.currentActivity. SDK results go back as JSON strings
 * through UnityPlayer.UnitySendMessage to the GameObject name that Unity passed in. Login and
 * logout GameObject names are kept in static fields so that the logout listener registered in init
 * can notify Unity and start a new login. The activity lifecycle callbacks forward to the SDK.
 */
package com.dorsator.unitysdk;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.google.gson.JsonObject;
import com.pmg.pmg;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import ru.lenovo.banner_2;

public class GBSDKActivity extends UnityPlayerActivity {
	private static String TAG = "GBSDKActivity";
	/**
	 * A static object created with new, separate from the activity that Android starts; the SDK
	 * calls made through it all use UnityPlayer.currentActivity, not this object.
	 */
	public static GBSDKActivity mInstance = new GBSDKActivity();
	/**
	 * Also the fallback target for LogoutCallback while no logout name has been set.
	 */
	private static String mLoginGameObjectName = null;
	private static String mLogoutGameObjectName = null;

	private void UnitySendMsg(String gameObjectName, String methodName, String message) {
		Log.i(TAG, gameObjectName);
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);

	}

	public static GBSDKActivity getInstance() {
		if (mInstance == null) {
			mInstance = new GBSDKActivity();
		}
		return mInstance;
	}

	private void restartGame() {
		// Restarts only on API 26 and later; on older versions nothing happens. The current
		// activity class is relaunched in a new task and then this process is killed, so the new
		// task starts in a fresh process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UnityPlayer.currentActivity.startActivity(intent);
					Process.killProcess(Process.myPid());
				}
			});
		}
	}

	public void back() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GBSDK.getInstance().backPressed(new GBSDKListener() {
					@Override
					public void message(boolean isSuccess) {
						super.message(isSuccess);
					}
				});
			}
		});
	}

	public void buy(final String gameobjectName, final String productId, final String extraData) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// On a result, sends JSON such as {"message":"...","isSuccess":true} to
				// BuyCallback on gameobjectName.
				GBSDK.getInstance().buy(UnityPlayer.currentActivity, productId, extraData, new GBSDKListener() {
					@Override
					public void purchase(boolean isSuccess, String message) {
						super.purchase(isSuccess, message);
						Log.i(TAG, "purchase message = " + message);
						Log.i(TAG, "purchase isSuccess = " + isSuccess);
						JsonObject object = new JsonObject();
						object.addProperty("message", message);
						object.addProperty("isSuccess", isSuccess);
						UnitySendMsg(gameobjectName, "BuyCallback", object.toString());
					}
				});
			}
		});
	}

	public void floatingButton(final String xString, final String yString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// parseInt throws NumberFormatException on text that is not an integer, such as
				// "10.5" or "", and it does so inside the UI-thread task, not in the caller.
				int x = Integer.parseInt(xString);
				int y = Integer.parseInt(yString);
				GBSDK.getInstance().floatingButton(x, y);
			}
		});

	}

	public void init(final String gameId, final String sdkSecret, final boolean isDebug) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "GBSDK init,unity call java");
				GBSDK.getInstance().initSDK(UnityPlayer.currentActivity, gameId, sdkSecret, isDebug);
				// On SDK logout, the listener sends "1" to the stored logout GameObject (the login
				// one while Unity has named none) and then starts login again with the stored login
				// name.
				GBSDK.getInstance().setLogoutLister(new GBSDKListener() {
					@Override
					public void logout(boolean isSuccess) {
						super.logout(isSuccess);
						UnitySendMsg(mLogoutGameObjectName != null ? mLogoutGameObjectName : mLoginGameObjectName, "LogoutCallback", "1");
						//登出后重新登录
						GBSDKActivity.this.login(mLoginGameObjectName);
					}
				});
				//申请存储权限
				String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// When the SDK reports the permission result, the game restarts whether isSuccess
				// is true or false.
				GBSDK.getInstance().setSDKPermission(permissions, new GBSDKListener(){
					@Override
					public void message(boolean isSuccess) {
						super.message(isSuccess);
						//重启游戏进程
						restartGame();
					}
				});
				//设置sdk语言的接口
				GBSDK.getInstance().setLanguage("en");
			}
		});
	}

	public void login(String gameObjectName) {
		// Stored before posting, because both the LoginCallback below and the relogin in the
		// logout listener read this field.
		GBSDKActivity.mLoginGameObjectName = gameObjectName;
		Log.i(TAG, "GBSDK login,unity call java");
		Log.i(TAG, UnityPlayer.currentActivity.toString());
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GBSDK.getInstance().login(UnityPlayer.currentActivity, new GBSDKListener() {
					@Override
					public void login(boolean isSuccess, String message, GBSDKUserModel user) {
						super.login(isSuccess, message, user);
						// On success Unity gets {"uid":...,"userName":...,"token":...} on
						// LoginCallback; on failure Unity gets no callback at all, only a short
						// toast.
						if(isSuccess) {
							JsonObject object = new JsonObject();
							object.addProperty("uid", user.uid);
							object.addProperty("userName", user.userName);
							object.addProperty("token", user.token);
							UnitySendMsg(GBSDKActivity.mLoginGameObjectName, "LoginCallback", object.toString());
						} else {
							Toast.makeText(UnityPlayer.currentActivity, "Login error", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	public void logout(String gameObjectName) {
		Log.i(TAG, "GBSDK logout,unity call java");
		// Only records the target; LogoutCallback itself is sent by the listener set in init, so
		// Unity hears of a logout only after init has run.
		GBSDKActivity.mLogoutGameObjectName = gameObjectName;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// When no user is logged in, nothing is sent to Unity.
				if (GBSDK.getInstance().isLogined()) {
					GBSDK.getInstance().logout(UnityPlayer.currentActivity);
				} else {
					Log.i(TAG, "not login the game");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the Unity activity handles it.
		GBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GBSDK.getInstance().configurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		banner_2.lenovo(this);
		pmg.Start(this);
		super.onCreate(savedInstanceState);
		Log.d("OverrideActivity", "onCreate called!");
		// init posts its work to the UI thread, so the SDK setup runs after onCreate returns.
		init("YOUR_GAME_ID", "YOUR_SDK_SECRET", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GBSDK.getInstance().onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GBSDK.getInstance().onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results go only to the SDK; super is not called.
		GBSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		GBSDK.getInstance().onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GBSDK.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GBSDK.getInstance().onStop(this);
	}

	public void restart() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Same relaunch as restartGame, but with no API level check.
				Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UnityPlayer.currentActivity.startActivity(intent);
				Process.killProcess(Process.myPid());
			}
		});
	}

	public void serverInfo(final String serverId, final String roleId, final String roleName, final String level) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				HashMap map = new HashMap();
				// The "" + concatenation turns null into the text "null", so a null serverId is
				// sent as "null"; level is sent under the key roleLevel.
				map.put("serverId", "" + serverId);
				map.put("roleId", "" + roleId);
				map.put("roleName", "" + roleName);
				map.put("roleLevel", "" + level);
				GBSDK.getInstance().serverInfo(map);
			}
		});
	}

	public void setLanguage(final String langString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GBSDK.getInstance().setLanguage(langString);
			}
		});
	}

	public void userInfo(final String gameobjectName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GBSDK.getInstance().isLogined()) {
					GBSDK.getInstance().userInfo(UnityPlayer.currentActivity);
				} else {
					// logout records gameobjectName as the logout target. Because no user is
					// logged in, it then only writes a log line, so Unity receives no callback.
					logout(gameobjectName);
				}
			}
		});
	}
}
