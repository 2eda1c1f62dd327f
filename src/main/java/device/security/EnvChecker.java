/*
 * Decides whether the runtime environment should be banned and hands one boolean to the caller.
 * runEnvCheck asks SecuritApi.CheckEnv for a JSON environment report. Inside that callback it
 * turns each reported flag into a ban only when the matching switch in SecuritConfig is on. It
 * then adds a root check and a scan of the app list from SecuritApi.GetAppList against the
 * config's blacklist. The result arrives only through the callback, so nothing is ready when
 * runEnvCheck returns.
 */
package device.security;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.List;

import t.securit.api.SecuritApi;
import t.securit.api.model.CheckEnvResult;
import t.securit.api.model.SecuritConfig;
import t.securit.api.model.WithBool;

public abstract class EnvChecker {

    /**
     * Every '*' is removed from a pattern, which is then matched as a plain substring of the
     * package: "com.example.*" becomes "com.example." and matches "com.example.tool", wherever the
     * star stood.
     */
    private static boolean matchesBlackList(List<String> blackList, String appPkg) {
        for (String pattern : blackList)
        {
            pattern=pattern.replace("*","");
            if (appPkg.contains(pattern)) return true;
        }
        return false;
    }

    public static void runEnvCheck(Context context, WithBool callback,SecuritConfig config) {
        LogUtils.d("config = \n"+ JsonUtils.formatJson(GsonUtils.toJson(config)));
        SecuritApi.CheckEnv(context, json -> {
            CheckEnvResult res = GsonUtils.fromJson(json, CheckEnvResult.class);
            // Each ban needs both the reported condition and its config switch; with debugmodeBan
            // false, an open debugger alone changes nothing.
            boolean banForDebug=(res.isOpenDebug && config.debugmodeBan);
            boolean banForModify=(res.IsGaidChanged&& config.gaidBan);
            boolean banForEmulator=( (res.IsRunEmu || res.IsRunVirtual) && config.virtualBan);
            List<String> appList=loadAppList(context);
            // Unlike the other checks, root is not gated by any config switch.
            boolean banForRoot = SecuritApi.HasRoot();
            boolean banForBlack = false;
            if(appList.size()>0){
                for (String appInfo : appList)
                {
                    // Entries are expected as "package|label", the same form produced by
                    // getEnabledAccessibilityServices; the label may be empty or missing.
                    String [] parts = appInfo.split("\\|");
                    String appPkg=parts[0];
                    String appName=parts.length > 1 ? parts[1] : "";
                    LogUtils.dTag("SecuritChecker","appList:","pkgName="+appPkg,"showName="+appName);
                    // Only the package part is matched. The loop stops at the first match, so
                    // banForBlack keeps that true.
                    banForBlack = matchesBlackList(config.blackList,appPkg);
                    if(banForBlack) break;
                }
            }
            // Any single ban makes the whole result true.
            boolean checkRes =banForRoot || banForBlack || banForDebug || banForModify || banForEmulator;
            LogUtils.dTag("SecuritChecker","CheckRes:","banForRoot="+banForRoot,"banForBlack="+banForBlack,"banForDebug:"+banForDebug,"banForModify:"+banForModify ,banForEmulator);
            if(callback!=null) {
                callback.Call(checkRes);
            }
        });
    }

    private static List<String> loadAppList(Context context)
    {
        String listStr = SecuritApi.GetAppList(context);
        return GsonUtils.fromJson(listStr, GsonUtils.getListType(String.class));
    }
}
