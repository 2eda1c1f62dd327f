/*
 * Gates the app on privacy consent. showPrivacyDialog answers true at once if consent is already
 * stored; otherwise it shows a dialog whose text links to the two policy pages. Agreeing stores
 * consent and answers true, while declining exits the app. Consent is kept in SPUtils' default
 * preferences under one key, which hasAgreed reads and setAgreed writes.
 */
package t.device.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import t.device.api.Helper;
import t.device.api.R;
import t.device.api.WithObject;
import app.device.utils.ResUtil;

public class PrivacyHelper {
	/**
	 * Defaults that setUrls replaces. The click handlers read these fields when tapped, so a
	 * change applies even to a dialog that is already built.
	 */
	public static String privacyPolicyUrl = "https://static.app.example/html/privacy-policy.html";
	public static String userAgreementUrl = "https://static.app.example/html/user_agreement.html";

	//用户隐私协议
	private static SpannableString buildPrivacySpannable(Context context) {
		String str = StringUtils.getString(R.string.splash_privacy_step1_1) + StringUtils.getString(R.string.splash_privacy_step1_2);
		SpannableString spannable = new SpannableString(str);
		int c = Color.RED;
		// Each span lands on the last occurrence of its word in the two joined strings, so both
		// words must appear there.
		ResUtil.addClickSpan(spannable, "用户协议", c, () -> Helper.OpenWebView(context, userAgreementUrl));
		ResUtil.addClickSpan(spannable, "隐私政策", c, () -> Helper.OpenWebView(context, privacyPolicyUrl));

		return spannable;
	}

	//显示用户隐私协议弹框
	public static void showPrivacyDialog(Context context, WithObject<Boolean> callback) {
		// The callback only ever receives true; on decline the app exits instead of calling back.
		if (hasAgreed()) {
			callback.Call(true);
			return;
		}
		DialogUtils.showCustomDialog(context, R.layout.dialog_privacy, (dialog, v) -> {
			TextView tv = v.findViewById(R.id.txt_info_step1);
			tv.setText(buildPrivacySpannable(context));
			// Needed so that taps on the ClickableSpans fire.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			v.findViewById(R.id.btn_yes).setOnClickListener(view -> {
				dialog.dismiss();
				setAgreed(true);
				callback.Call(true);
			});
			v.findViewById(R.id.btn_no).setOnClickListener(view -> {
				AppUtils.exitApp();
			});

		}, "dd0000O000000o");
	}

	/** 设置用户隐私协议和用户协议链接*/
	public static void setUrls(String privacyPolicyUrl, String userAgreementUrl) {
		PrivacyHelper.privacyPolicyUrl = privacyPolicyUrl;
		PrivacyHelper.userAgreementUrl = userAgreementUrl;
	}

	/** 设置用户是否同意隐私协议*/
	public static void setAgreed(boolean agree) {
		// The same key string is read in hasAgreed; changing it in one place alone loses stored
		// consent.
		SPUtils.getInstance().put("HasAgreePrivatcy", agree);
	}

	/** 判断用户是否同意隐私协议*/
	public static boolean hasAgreed() {
		return SPUtils.getInstance().getBoolean("HasAgreePrivatcy", false);
	}
}
