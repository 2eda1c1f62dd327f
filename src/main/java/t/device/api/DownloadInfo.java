/*
 * Plain data holder of four public string fields with no behaviour.
 */
package t.device.api;

public class DownloadInfo {
	public String urlDownload;
	public String Title;
	public String Description;
	public String apkName;
}
