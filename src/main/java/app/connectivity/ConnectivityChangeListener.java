/*
 * Tracks network connectivity changes and forwards them to the session manager and event sender.
 * After register(), each connectivity broadcast makes the receiver look up the active network:
 * when it is connected or connecting, onConnected() runs and mobile or Wi-Fi links also report a
 * type code if NetworkUtil.canSend allows; otherwise onDisconnected() runs. The registered flag
 * guards unregister().
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChangeListener {

  public Context context;
  public IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
  public boolean registered = false;

  public ConnectivityChangeListener(Context context) {
    this.context = context;
  }

  /**
   * 注册网络连接改变监听器
   */
  public void register() {
    // Uses the stored context, which unregister() must also use to remove the same receiver.
    context.registerReceiver(receiver, intentFilter);
    registered = true;
  }

  /**
   * 注销网络连接改变监听器
   */
  public void unregister() {
    if (registered) {
      try {
        // If this throws, registered stays true, so a later unregister() call tries again.
        context.unregisterReceiver(receiver);
        registered = false;
      } catch (IllegalArgumentException e) {
        if (StatConfig.debug) {
          Log.e(
              "stat.ConnectivityChangeListener",
              "unRegister error: ",
              e);
        }
      }
    }
  }

  /**
   * 网络连接改变的广播接收器
   */
  public BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The service comes from the outer stored context, not the broadcast's context argument.
      ConnectivityManager connectivityManager = (ConnectivityManager) ConnectivityChangeListener.this.context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo info = null;
      try {
        info = connectivityManager.getActiveNetworkInfo();
      } catch (Exception e) {
        // 获取网络信息失败时按无网络处理
      }

      if (info != null && info.isConnectedOrConnecting()) {
        // 有网络接入
        StatSessionManager.getInstance(ConnectivityChangeListener.this.context).onConnected();

        // Mobile reports code 5 and Wi-Fi code 4; any other connected type still calls
        // onConnected() but reports nothing.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
          if (StatConfig.debug) {
            Log.i(
                "stat.ConnectivityChangeListener",
                "Mobile data connection!");
          }

          // 接入移动网络
          if (NetworkUtil.canSend(context)) {
            StatEventSender
                .getInstance(context)
                .reportNetworkType(5);
          }

        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
          if (StatConfig.debug) {
            Log.i(
                "stat.ConnectivityChangeListener",
                "Wifi data connection!");
          }

          // 接入wifi网络
          if (NetworkUtil.canSend(context)) {
            StatEventSender
                .getInstance(context)
                .reportNetworkType(4);
          }
        }
      } else {
        // 没有网络接入
        StatSessionManager.getInstance(ConnectivityChangeListener.this.context).onDisconnected();
      }
    }
  };
}
