/*
 * Replacement of ShareSDK onekeyshare's cn.sharesdk.onekeyshare.OnekeyShare (library not served by
 * any registry): collects the share data, lets the user choose a platform, shows the project's
 * ShareActivity edit page, and on its confirm shares to the platform with the callback (without one,
 * a toast tells the result).
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键分享：选平台 → 编辑页（ShareActivity）→ 分享
 */
public class OnekeyShare {

	private final HashMap<String, Object> reqMap = new HashMap<String, Object>();

	private PlatformActionListener callback;

	private Context context;

	/**
	 * 分享时Notification的图标和文字
	 */
	public void setNotification(int icon, String title) {
		reqMap.put("notificationIcon", icon);
		reqMap.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		reqMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public void setImagePath(String imagePath) {
		reqMap.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		reqMap.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		reqMap.put("url", url);
	}

	public void setComment(String comment) {
		reqMap.put("comment", comment);
	}

	public void setSite(String site) {
		reqMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		reqMap.put("silent", silent);
	}

	/**
	 * 分享结果回调
	 */
	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * 弹出平台列表，选中后打开该平台的编辑页
	 */
	public void show(final Context context) {
		this.context = context;
		final Platform[] platforms = ShareSDK.getPlatformList(context);
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = SinaWeibo.NAME.equals(platforms[i].getName()) ? "新浪微博" : platforms[i].getName();
		}
		// Every choice opens the edit page, even after setSilent(true); in ShareSDK's OnekeyShare
		// a silent share skips the edit page and goes straight to the platform.
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShareActivity page = new ShareActivity();
						page.setParent(OnekeyShare.this);
						page.setSharePlatform(platforms[which]);
						page.setShareData(new HashMap<String, Object>(reqMap));
						page.show(context, null);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 编辑页确认后调用：按每个平台的数据生成分享参数并分享；未设回调时以Toast告知结果
	 */
	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
		PlatformActionListener listener = callback != null ? callback : new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			public void onCancel(Platform platform, int action) {
				Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
			}
		};
		for (Map.Entry<Platform, HashMap<String, Object>> entry : shareData.entrySet()) {
			Platform platform = entry.getKey();
			HashMap<String, Object> data = entry.getValue();
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.title = string(data, "title");
			sp.titleUrl = string(data, "titleUrl");
			sp.text = string(data, "text");
			sp.url = string(data, "url");
			sp.imagePath = string(data, "imagePath");
			sp.imageUrl = string(data, "imageUrl");
			sp.site = string(data, "site");
			sp.siteUrl = string(data, "siteUrl");
			sp.comment = string(data, "comment");
			platform.setPlatformActionListener(listener);
			platform.share(sp);
		}
	}

	private static String string(HashMap<String, Object> data, String key) {
		Object value = data.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
