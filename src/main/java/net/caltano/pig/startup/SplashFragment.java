/*
 * Splash screen that fills a progress bar, starts config and ad loading, and then leaves through
 * ActionRouter. If the last login is over a day old and phone-state permission isn't granted, it
 * first shows a non-cancelable privacy dialog, and progress only starts after the positive button.
 * A Handler drives two messages: 1 animates the progress, and 2, sent after 100 ms, requests
 * config and preloads ads.
 */
package net.caltano.pig.startup;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.ads.conf.AdManager;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.alert.AlertDialog;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class SplashFragment extends BaseFragment implements DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener, Handler.Callback {

  /**
   * All of these are requested at once with request code 0 when the user accepts the privacy
   * dialog.
   */
  public static final String[] REQUIRED_PERMISSIONS = new String[] {
      Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
      };

  private Handler handler;

  private ProgressBar progressBar;

  private TextView progressText;

  private int progress;

  private AlertDialog privacyDialog;

  private void showPrivacyDialog() {
    AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getContext());
    builder.setPositiveButton("我知道了", this);
    builder.setNegativeButton("查看协议", this);
    builder.setCancelable(false);
    builder.setMessage("请充分阅读并理解：<br/>" + "《用户协议及隐私政策》<br/><br/>" + "1、仅在浏览时，为保障服务所需，我们会申请系统权限收集设备信息，日志信息，用于信息推送和安全风控；<br/>"
        + "2、所有敏感权限均不会默认开启，只有经过明确授权才会为实现功能或服务时使用，你均可以拒绝且不影响使用。");
    builder.setOnCancelListener(this);
    privacyDialog = builder.create();
    privacyDialog.show();
  }

  private void updateProgress(int progress) {
    progressBar.setProgress(progress);
    progressText.setText("正在努力加载（" + progress + "%）……");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_splash;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    handler = new Handler(this);
    progressBar = view.findViewById(R.id.progress);
    progressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    progressText = view.findViewById(R.id.progress_desc);
    progressText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    // 24*60*60*1000 is one day in milliseconds. A last login 25 hours ago with READ_PHONE_STATE
    // not granted shows the dialog; either a recent login or the grant goes straight to progress.
    if(UserManager.getInstance(getContext()).getLastLoginTime() + 24*60*60*1000 < System.currentTimeMillis()
        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      // Progress shows 5 while the dialog waits, and message 1 resumes counting from there.
      progress = 5;
      updateProgress(progress);
      showPrivacyDialog();
    } else {
      handler.sendEmptyMessageDelayed(1, 10);
    }
    // Loading starts 100 ms in, whether or not the dialog is showing.
    handler.sendEmptyMessageDelayed(2, 100);
  }

  public void requestConfig() {
    new UserRequest(getContext()).requestConfig();
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      // Adds 3 every 10 ms. Starting from 0 it shows 0, 3, …, 99; the next value, 102, exceeds
      // 100, so the bar is pinned at 100, the fragment closes and check_offline opens, about 34
      // ticks in all.
      if (progress <= 100) {
        updateProgress(progress);
        progress += 3;
        handler.sendEmptyMessageDelayed(1, 10);
      } else {
        updateProgress(100);
        dismiss();
        ActionRouter.open(getContext(), "check_offline");
      }
      break;
    case 2:
      requestConfig();
      com.b.a.a_2.a(getContext());
      // Exceptions from ad preloading are swallowed so they don't interrupt the splash flow.
      try {
        AdManager.preload(getContext(), "reward", "dialog");
      } catch (Exception ignored) {
      }
      break;
    }
    return false;
  }

  @Override
  public void onStarted() {
    super.onStarted();
  }

  @Override
  public void onCancel(DialogInterface dialog) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    FragmentActivity activity = getActivity();
    if(activity == null) {
      // Falls back to MainActivity.getInstance() when getActivity() returns null.
      activity = MainActivity.getInstance();
    }
    // Accepting requests every permission and starts progress. The other button reopens the dialog
    // and opens the privacy page, so progress stays paused until the user accepts.
    if(which == DialogInterface.BUTTON_POSITIVE) {
      ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 0);
      handler.sendEmptyMessageDelayed(1, 10);
    } else {
      showPrivacyDialog();
      ActionRouter.open(activity, "privacy");
    }
  }

  @Override
  public void onViewDestroyed() {
    super.onViewDestroyed();
    // Stops the progress loop so it won't dismiss or navigate after the view is destroyed.
    handler.removeMessages(1);
  }
}
