/*
 * Helpers around app installation. They report as JSON where this app was installed from, give a
 * folder path for downloaded APKs, start the system installer for an APK file, and check for or
 * launch other apps by package name. The install-source lookup picks its API by SDK level, and the
 * installer intent picks a content or file URI by SDK level.
 */
package app.device.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

import t.device.api.InstallSource;

public class InstallUtils {

	private static final String logTag = "dd000O00000Oo";

	/** 获取应用安装来源信息Json格式 */
	public static String getInstallSourceJson() {
		PackageManager pm = Utils.getApp().getPackageManager();
		InstallSource installSource = new InstallSource();
		try {
			// From API 30 the full InstallSourceInfo is read, with PackageSource only from API 33.
			// Below API 30 only the installer name is available, and the other fields keep
			// InstallSource's defaults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				installSource.OriginatingPackageName = pm.getInstallSourceInfo(AppUtils.getAppPackageName()).getOriginatingPackageName();
				installSource.InstallingPackageName = pm.getInstallSourceInfo(AppUtils.getAppPackageName()).getInstallingPackageName();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					installSource.PackageSource = pm.getInstallSourceInfo(AppUtils.getAppPackageName()).getPackageSource();
				}
				installSource.InitiatingPackageName = pm.getInstallSourceInfo(AppUtils.getAppPackageName()).getInitiatingPackageName();
			} else {
				installSource.InstallingPackageName = pm.getInstallerPackageName(AppUtils.getAppPackageName());
			}
		} catch (Exception e) {
			// Fields already filled before the failure keep their values, the installer becomes
			// "--", and the caller still gets valid JSON.
			installSource.InstallingPackageName = "--";
			e.printStackTrace();
		}
		return GsonUtils.toJson(installSource);
	}

	/**
	 * 获取apk存放目录
	 */
	public static String getApkDir(Context context) {
		// The path ends in a slash, so callers can append a file name directly.
		return context.getExternalCacheDir().getPath() + "/apks/";
	}

	/** 安装应用 */
	private static void startInstall(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = null;
		File apkFile = new File(path);
		Log.d(logTag, "安装路径==" + path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From API 24 the APK is shared as a FileProvider content URI with read access granted
			// to the installer; the authority is the package name plus ".fileprovider" and must
			// match the provider declared in the manifest.
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 如果apk文件存在，则安装
	 */
	public static boolean installApkIfExists(Activity activity, String apk) {
		File file = new File(apk);
		// Returns false and does nothing when the path doesn't exist; true only means the
		// installer activity was started, not that installation succeeded.
		if (file.exists()) {
			startInstall(activity, apk);
			return true;
		}
		return false;
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Tests for a launch intent rather than for the package itself, so only apps with a
		// launcher entry count as installed.
		if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 打开相应应用
	 */
	public static boolean launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);// 要启动的APP包名
		if (intent != null) {
			// NEW_TASK allows starting from a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

}
