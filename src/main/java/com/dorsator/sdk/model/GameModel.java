/*
 * Keeps process-wide SDK state in one lazily created instance: device and game identifiers, login
 * state, and the config and platform models that the request classes read. setmContext must run
 * before isLandscape, because that method reads the stored context. setmContext also fills in the
 * package name, version and device IDs and marks the SDK as initialised.
 */
package com.dorsator.sdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dorsator.sdk.GBSDKConstant;
import com.dorsator.sdk.util.DeviceID;
import com.dorsator.sdk.util.log.GBLog;

import java.util.List;

public class GameModel {
	private static volatile GameModel singleton = null;
	private GameModel() {}
	
	public static GameModel getInstance() {
		// Uses double-checked locking; the volatile field makes the fully built instance visible
		// to threads that skip the lock.
		if (singleton == null) {
			synchronized (GameModel.class) {
				if (singleton == null) {
					singleton = new GameModel();
				}
			}
		}
		return singleton;
	}

	public boolean isDebug;
	public boolean isCanCloseLoginView;
	public boolean isSDKPermission;
	public boolean isInitGBSDK;
	public boolean isLog;
	public boolean isClickLogin;//点击了登录
	public boolean isShowRemind;//是否弹出渠道提醒绑定选项 
	public boolean isAccountBind = false;//玩家点击绑定GB账号 的行为标记

	public String language;
	public String market = GBSDKConstant.MARKET_DEFAULT;
	public String androidID;
	public String deviceID;
	public String advertisingID;
	public String gameID;
	public String serverId;
	public String sdkSecret;
	public String gameVersion;
	public String packageName;
	public Float height;
	
	public boolean isLogined;
	public GBSDKUserModel userModel;
	public ConfigModel configModel = new ConfigModel();
	public GBPlatformModel platformModel = new GBPlatformModel();
	public String[] permissions;
	private Context mContext;

	public String getUrlString(String key) {
		List<GBButtonModel> buttonList = GameModel.getInstance().platformModel.buttonslist;
		String url = null;
		for (int i = 0; i < buttonList.size(); i++) {
			GBButtonModel model = buttonList.get(i);
			// The first button whose key matches ignoring case wins; when none matches, null is
			// returned and a log line is written.
			if (model.key.equalsIgnoreCase(key)) {
				url = model.contentUrl;
				break;
			}
		}
		if (url == null) {
			GBLog.i("GBSDK",key+" 的url参数为空");
		}
		return url;
	}
	
	/**
	 * Any orientation other than landscape, including undefined, reports false.
	 */
	public boolean isLandscape() {
		int ori = mContext.getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		} else {
			return false;
		}
	}

	public void setMarket(String mark){
		market = mark;
	}

	public void setmContext(Context context) {
		mContext = context;
		packageName = context.getPackageName();
		try {
	         gameVersion = mContext.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	         // If the package info cannot be found, the version falls back to "0.0.1".
	         gameVersion = "0.0.1";
	         e.printStackTrace();
	     }

	 	deviceID = DeviceID.getDeviceId(context);
		advertisingID = "";
		DeviceID.getAdvertisingID(context);
		androidID = "";
		androidID = DeviceID.getAndroidId(context);
		isInitGBSDK = true;
		}
	
}
