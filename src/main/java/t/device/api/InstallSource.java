package t.device.api;

public class InstallSource {
	public String OriginatingPackageName = ""; //原始包名，可能会为空。
	public String InstallingPackageName = "";  //安装来源包名
	/**
	 * This stays -99999 when no package source is read, as on versions below Android 13.
	 */
	public int PackageSource = -99999;         //apk 包安装来源(int 类型,值对应自定义的枚举或者参考 android 源码)。
	public String InitiatingPackageName = "";  //发起安装的包名
}
