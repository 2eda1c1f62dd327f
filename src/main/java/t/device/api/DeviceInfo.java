package t.device.api;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * toString serialises every public field with Gson; by default, fields that are null are left out
 * of the JSON.
 */
public class DeviceInfo {
	public String brand;//设备厂商编码
	public String model;//设备型号
	public String deviceId;//deviceId
	public String imei;//imei
	public String gaid;//谷歌广告ID
	public String anid;
	public String oaid;//匿名设备标识符
	public String idfa;//idfa广告码
	public String idfv;//idfv广告码
	public String token;//令牌

	@NonNull
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
