/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * reaches this receiver. ShowNotification packs the app name, title and content into a broadcast
 * intent limited to one package. It wraps that intent in a PendingIntent and sets a one-shot or
 * daily wake-up alarm. onReceive builds a notification that opens the Unity player activity and
 * posts it under m_nLastID, then advances that counter. ClearNotification cancels ids from the
 * counter down to zero. Both counters are static, so they are shared across calls only within one
 * process and start again at zero after a restart.
 */
package com.fennotra.mynotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.Calendar;

public class MyNotification extends BroadcastReceiver
{
    private static   MyNotification Instance;
    /**
     * Id given to the next posted notification and request code of its tap intent; it rises by one
     * per post and is reset only by ClearNotification.
     */
    private static int m_nLastID = 0;
    /** Request code of the next alarm, one per ShowNotification call within the process. */
    private static int m_nNextRequestCode = 0;
    // 显示本地推送通知
    public static void ShowNotification(String pAppName, String pAppId, String pTitle, String pContent, int pDelaySecond, boolean pbRepeat) throws IllegalArgumentException
    {
        Log.w("notification", "pAppName = " + pAppName + ", pAppId = " + pAppId + ", pTitle = " + pTitle);
        // A delay of zero is allowed and schedules the alarm for the current moment.
        if (pDelaySecond < 0)
        {
            throw new IllegalArgumentException("The param: pDelaySecond < 0");
        }
        // The top activity serves as the Context for the PendingIntent and the AlarmManager
        // lookup.
        Activity mainActivity = ActivityUtils.getTopActivity();
        Intent intent = new Intent("UNITY_" + "NOTIFICATOR");
        intent.putExtra("appname", pAppName);
        intent.putExtra("title", pTitle);
        intent.putExtra("content", pContent);
        // Restricts delivery of the broadcast to the package named by pAppId.
        intent.setPackage(pAppId);

        int nFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Extras are ignored when PendingIntents are compared, so each call takes its own request
        // code to keep its own alarm; a request code met again carries the new extras.
        PendingIntent pi = PendingIntent.getBroadcast(mainActivity, m_nNextRequestCode++, intent, nFlag | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Wall-clock trigger time: a delay of 3600 gives now plus one hour.
        calendar.add(Calendar.SECOND, pDelaySecond);
        long timeInMillis = calendar.getTimeInMillis();
        if (pbRepeat)
        {
            // The first trigger is at timeInMillis, then one every 24 hours until the
            // PendingIntent is cancelled.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, pi);
        }
        else
        {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        }
    }

    public static void ClearNotification()
    {
        Activity mainActivity = ActivityUtils.getTopActivity();
        NotificationManager notificationManager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts down inclusively. With m_nLastID at 3, ids 3, 2, 1 and 0 are cancelled, which
        // covers ids 0 to 2 posted so far.
        for (int i = m_nLastID; i >= 0; --i)
        {
            notificationManager.cancel(i);
        }

        m_nLastID = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 这个地方，就是要将我们通知给做出来
        // onReceive 这个方法的意思就是，当接收到我们的消息之后，要怎么操作我们的通知
        Log.w("notification", "onReceive called");
        Class<?> unityActivity = null;
        try
        {
            // Loaded by name at run time. If the class is absent, nothing is posted.
            unityActivity = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        Log.w("notification", "unityActivity = " + unityActivity);
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try
        {
            // Any lookup failure also ends the method without a notification.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        Log.w("notification", "applicationInfo = " + applicationInfo);

        final Bundle bundle = intent.getExtras();
        // 使用 bundle 来获取 ShowNotification 传递过来的值
        Log.w("notification", "bundle = " + bundle);
        // The tap intent below takes m_nLastID as its request code, so each posted notification
        // keeps its own PendingIntent rather than sharing one.
        int nFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            nFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Pendingintent 是一个特殊的intent, 是给其他程序用的 or Alarmmanager
        PendingIntent contentIntent = PendingIntent.getActivity(context, m_nLastID, new Intent(context, unityActivity), nFlag);
        Log.w("notification", "contentIntent = " + contentIntent);
        // 将标题，说明，大图，小图赋给通知

        final Notification notification = new NotificationCompat.Builder(context, "mynotificaion")
                .setContentTitle((String)bundle.get("title"))
                .setContentText((String)bundle.get("content"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setSmallIcon(R.mipmap.app_icon_small)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setFullScreenIntent(contentIntent, true)
                .setOngoing(false)
                .build();

        Log.w("notification", "notification = " + notification);
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and above, the channel must exist before notify. Its id matches the one given
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("mynotificaion", "mynotificaion", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true); //是否开启指示灯
            channel.setLightColor(Color.WHITE); //指示灯颜色
            // Importance is raised before registration, so the channel is created as HIGH rather
            // than LOW.
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH); //设置通知重要性级别
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        }

        // 使用 mNotificationManager.notify(); 将通知表示出来
        mNotificationManager.notify(m_nLastID, notification);
        Log.w("notification", "m_nLastID = " + m_nLastID);
        // Advancing after notify means the next alarm posts beside this notification instead of
        // replacing it.
        m_nLastID += 1;
    }
}
