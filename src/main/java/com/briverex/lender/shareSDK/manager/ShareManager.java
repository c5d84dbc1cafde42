/*
 * Builds ShareSDK share parameters for text, image and web-page content and hands them to the base
 * class's share flow. The web-page builder shapes the parameters by platform name, so each
 * platform receives the fields it reads. Every path ends in the overridden share, which makes sure
 * a callback is always present before delegating.
 */
package com.briverex.lender.shareSDK.manager;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.mob.MobSDK;
import com.briverex.lender.shareSDK.copy.Copy;
import com.briverex.lender.shareSDK.entity.ShareContent;
import com.briverex.lender.utils.ToastUtil;

import java.util.HashMap;

public class ShareManager extends ShareSdkBaseManager{

	public void shareText(Platform platform, String text, final ShareSdkCallback sdkCallback) {
		// Null platform or empty text makes this a silent no-op: the callback is never invoked,
		// unlike the base share, which reports an error.
		if (platform != null && !TextUtils.isEmpty(text)) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText(text);
			sp.setShareType(Platform.SHARE_TEXT);
			share(platform, sp, sdkCallback);
		}
	}

	public void shareImage(Platform platform, String imagePath, String imageUrl, final ShareSdkCallback sdkCallback) {
		// Only imagePath is checked; imageUrl may be null or empty and is still set.
		if (platform != null && !TextUtils.isEmpty(imagePath)) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(imagePath);
			sp.setImageUrl(imageUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			share(platform, sp, sdkCallback);
		}
	}

	public void shareWebpager(Platform platform, ShareContent shareContent, final ShareSdkCallback sdkCallback) {
		if (platform!=null && shareContent!=null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			// Weibo, SMS and the clipboard platform get the link appended to the text, because
			// they carry no separate URL field here; for example, text "Hi " and link "x" become
			// "Hi x".
			if (SinaWeibo.NAME.equals(platform.getName())) {
				sp.setText(shareContent.getText() + shareContent.getLink());
			} else if (ShortMessage.NAME.equals(platform.getName()) || Copy.NAME.equals(platform.getName())) {
				sp.setTitle(shareContent.getTitle());
				sp.setText(shareContent.getText() + shareContent.getLink());
			} else if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
				sp.setTitle(shareContent.getTitle());
				sp.setText(shareContent.getText());
				sp.setImageUrl(shareContent.getImage());
				sp.setTitleUrl(shareContent.getLink());
			} else {
				sp.setTitle(shareContent.getTitle());
				sp.setText(shareContent.getText());
				sp.setImageUrl(shareContent.getImage());
				sp.setUrl(shareContent.getLink());
			}
			sp.setShareType(Platform.SHARE_WEBPAGE);
			share(platform, sp, sdkCallback);
		}
	}

	@Override
	protected void share(Platform platform, Platform.ShareParams sp, ShareSdkCallback sdkCallback) {
		// A null callback is replaced with a default that only shows a centered failure toast on
		// error; completion and cancel are ignored.
		super.share(platform, sp, sdkCallback == null ? new ShareSdkCallback() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				ToastUtil.showCenter(MobSDK.getContext(), "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		} : sdkCallback);
	}
}
