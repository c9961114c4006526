/*
 * Creates one shared FinalBitmap loader on first use and configures it with a corner-mode
 * AvatarDisplayer and no loading or failure placeholder. Avatar URLs are then loaded into views
 * through it.
 */
package com.lorbenix.lexing.utils;

import android.content.Context;
import android.view.View;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 用于圆角头像显示
 * 
 * 
 */
public class RoundedCornerAvatarUtil {

	public static RoundedCornerAvatarUtil avatarUtil = null;
	BitmapDisplayConfig bcf;
	FinalBitmap fb;

	// 单例模式
	public static RoundedCornerAvatarUtil getInstant(Context content) {
		// Only the Context from the first call builds the loader; contexts passed on later calls
		// are ignored.
		if (avatarUtil == null) {
			avatarUtil = new RoundedCornerAvatarUtil();
			avatarUtil.fb = FinalBitmap.create(content);

			// Turns off immediate recycling in the shared loader, so bitmaps it hands to views are
			// not freed right away.
			avatarUtil.fb.configRecycleImmediately(false);
			avatarUtil.bcf = new BitmapDisplayConfig()
					.setDisplayer(new AvatarDisplayer(true));
			avatarUtil.bcf.setLoadfailBitmap(null);
			avatarUtil.bcf.setLoadingBitmap(null);

		}
		return avatarUtil;
	}



	/**
	 * 初始化头像
	 * @param imgurl
	 */
	public void getAvatar(Context context, View view, String imgurl) {


		// 保证不为空字符串
		if (imgurl != null && imgurl.length() == 0) {
			imgurl = null;
		}
		getInstant(context).fb
				.display(
						view,
						imgurl == null ? "http://www.app-server.example/404"
								: imgurl, getInstant(context).bcf);
		System.out.println("访问的网络地址是:" + (imgurl));
	}

}
