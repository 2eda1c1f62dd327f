/*
 * Shows a non-cancelable AlertDialog built from a layout resource. The caller sets up its views
 * before it is shown, and every shown dialog stays in a static list until it is dismissed.
 */
package t.device.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import t.device.api.R;

public class DialogUtils {
	/**
	 * Holds strong references to shown dialogs; each is removed by its own dismiss listener, so a
	 * dialog that is never dismissed stays in the list.
	 */
	private static List<Dialog> dialogs=new ArrayList<>();

	public static void showCustomDialog(Context context, int layoutId, OnCustomListener listener, String logtag) {
		// Defaults to full width with content height.
		showCustomDialog(context, layoutId, listener, logtag, false);
	}

	public static void showCustomDialog(Context context, int layoutId, OnCustomListener listener, String logtag, boolean fullScreen) {
		Log.d("DialogUtils", "ShowCustomDialog: " + layoutId);
		View v = ViewUtils.layoutId2View(layoutId);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layoutParams);
		// Back presses and outside taps don't close it; only code such as a button handler calling
		// dismiss does.
		AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setView(v).create();// 是否点击外面关闭对话框
		if (listener != null) {
			// Runs after create but before show, so the listener can find views in v and keep the
			// dialog to dismiss it later.
			listener.SetUpCustom(dialog, v);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); //设置动画
		dialog.show();
		Window window = dialog.getWindow();
		if (!fullScreen) {
			// The window size is set after show; fullScreen chooses a full-height window instead
			// of content height.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		dialog.setOnDismissListener(dialog1 -> dialogs.remove(dialog));
		dialogs.add(dialog);
	}

	public interface OnCustomListener {
		void SetUpCustom(AlertDialog dialog, View v);
	}
}
