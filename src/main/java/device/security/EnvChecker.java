package device.security;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import t.securit.api.SecuritApi;
import t.securit.api.model.CheckEnvResult;
import t.securit.api.model.SecuritConfig;
import t.securit.api.model.WithBool;

public abstract class EnvChecker {

    /**
     * Treats each entry as a substring pattern once '*' is stripped. For example, "*.hook*"
     * becomes ".hook" and matches "com.x.hook.app".
     */
    private static boolean matchesBlackList(List blackList, String appPkg) {
        for (Object o : blackList)
        {
            // Entries must be Strings; any other element type fails this cast.
            String var = (String) o;
            var=var.replace("*","");
            if (appPkg.contains(var)) return true;
        }
        return false;
    }

    public static void runEnvCheck(Context context, WithBool callback,SecuritConfig config) {
        LogUtils.d("config = \n"+ JsonUtils.formatJson(GsonUtils.toJson(config)));
        // The verdict is delivered asynchronously from the CheckEnv callback, not from this
        // method's return.
        SecuritApi.CheckEnv(context, json -> {
            CheckEnvResult res = GsonUtils.fromJson(json, CheckEnvResult.class);
            // Each flag counts only when its matching switch in config is on, so a disabled switch
            // never bans.
            boolean banDVC=(res.isOpenDebug && config.debugmodeBan);
            boolean banDMC=(res.IsGaidChanged&& config.gaidBan);
            boolean banEMU=( (res.IsRunEmu || res.IsRunVirtual) && config.virtualBan);
            List appList=loadAppList(context);
            // Root is checked without a config switch, so it always counts toward the ban.
            boolean banRT = SecuritApi.HasRoot();
            boolean banBL = false;
            if(appList.size()>0){
                for (Object o : appList)
                {
                    String appInfo = (String) o;
                    // Entries are expected as "package|label", the same form produced by
                    // getEnabledAccessibilityServices; the label may be empty or missing.
                    String [] tmp = appInfo.split("\\|");
                    String appPkg=tmp[0];
                    String appName=tmp.length > 1 ? tmp[1] : "";
                    LogUtils.dTag("SecuritChecker","appList:","pkgName="+appPkg,"showName="+appName);
                    // Only the package part is matched. The loop stops at the first match, so
                    // banBL keeps that true.
                    banBL = matchesBlackList(config.blackList,appPkg);
                    if(banBL) break;
                }
            }
            // A single true reason is enough to report the environment as banned.
            boolean checkRes =banRT || banBL || banDVC || banDMC || banEMU;
            LogUtils.dTag("SecuritChecker","CheckRes:","banForRoot="+banRT,"banForBlack="+banBL,"banForDebug:"+banDVC,"banForModify:"+banDMC ,banEMU);
            if(callback!=null) {
                callback.Call(checkRes);
            }
        });
    }

    /**
     * Parses the JSON string array from GetAppList.
     */
    private static List loadAppList(Context context)
    {
        java.util.List appList =new ArrayList();
        String listStr = SecuritApi.GetAppList(context);
        return GsonUtils.fromJson(listStr, GsonUtils.getListType(String.class));
    }
}
