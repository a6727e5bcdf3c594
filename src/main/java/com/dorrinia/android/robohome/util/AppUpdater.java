/*
 * Checks a cloud service for a newer app build and walks the user through downloading and
 * installing it. Each constructor registers the instance as the cloud client's progress callback,
 * records today's date as the last check, and runs checkUpdate, which compares remote and
 * installed version codes and may queue an update dialog. Confirming that dialog only stores the
 * link and notifies the InstallListener; resumeDownload later fetches the bytes, writes them to an
 * APK file and hands it to DownloadHandler, which picks an install path by SDK level. On API 29
 * and up the APK goes through a PackageInstaller session whose result onInstallStatus reports.
 */
package com.dorrinia.android.robohome.util;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dorrinia.android.cloudservice.moshi.app.AppUpdateMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

import app.cloud.CloudClient;
import app.net.http.ApiException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.joda.time.DateTime;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AppUpdater implements CloudClient.ProgressCallback {
  /**
   * Receives progress and outcome for one download and owns the progress dialog shown for it; it
   * reaches the activity through updater.
   */
  static class DownloadHandler implements DownloadListener {

    final AppUpdater updater;
    final ProgressDialog dialog;

    DownloadHandler(AppUpdater updater, ProgressDialog dialog) {
      this.updater = updater;
      this.dialog = dialog;
    }

    @Override
    public void onProgress(int progress) {
      dialog.setProgress(progress);
    }

    @Override
    public void onDownloaded(Uri uri, File apk) {
      // Called on the io thread that wrote the file. On API 29+ the user is warned first and
      // installApk runs only after they tap the dialog button; on API 24–28 the APK is passed as a
      // FileProvider content URI with a read grant, because plain file URIs cannot be handed to
      // other apps there; older releases view the file URI directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        updater.activity.runOnUiThread(new ShowInstallerRunnable(this, apk));
        dialog.dismiss();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority must match a FileProvider registered for this package, or getUriForFile
        // throws.
        intent.setDataAndType(
            FileProvider.getUriForFile(
                BaseApplication.getAppContext(),
                BaseApplication.getAppContext().getPackageName() + ".fileprovider",
                apk
            ),
            "application/vnd.android.package-archive");
        updater.activity.startActivity(intent);
        dialog.dismiss();
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updater.activity.startActivity(intent);
        dialog.dismiss();
      }
    }

    @Override
    public void onError() {
      dialog.dismiss();
      // onError can arrive on the io thread, hence the hop to the UI thread before showing the
      // dialog.
      updater.activity.runOnUiThread(new DownloadFailedRunnable(this));
    }

    /**
     * Shows the package-installer warning; the nested listener carries the APK file back to
     * installApk when the dialog button is tapped.
     */
    static class ShowInstallerRunnable implements Runnable {

      final AppUpdater.DownloadHandler handler;
      final File apk;

      ShowInstallerRunnable(AppUpdater.DownloadHandler handler, File apk) {
        this.handler = handler;
        this.apk = apk;
      }

      @Override
      public void run() {
        DialogHelper.showMessageDialogWithListener(handler.updater.activity,
            R.string.warning_app_update_package_installer, new InstallOnClickListener(this));
      }

      static class InstallOnClickListener implements DialogInterface.OnClickListener {

        final AppUpdater.DownloadHandler.ShowInstallerRunnable runnable;

        InstallOnClickListener(AppUpdater.DownloadHandler.ShowInstallerRunnable runnable) {
          this.runnable = runnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
          runnable.handler.updater.installApk(runnable.apk);
        }

      }

    }

    static class DownloadFailedRunnable implements Runnable {

      final DownloadHandler handler;

      DownloadFailedRunnable(DownloadHandler handler) {
        this.handler = handler;
      }

      @Override
      public void run() {
        DialogHelper.showMessageDialog(handler.updater.activity, R.string.message_download_failed);
      }

    }

  }

  /**
   * Package-private so DownloadHandler and its runnables can reach the activity for dialogs and
   * intents.
   */
  BaseActivity activity;
  /**
   * Null until downloadApk creates a DownloadHandler; onProgress and the download subscriber
   * forward to whatever handler is current.
   */
  private DownloadListener downloadListener = null;
  /**
   * When true, a successful check that finds nothing newer does not show the "no update" message.
   */
  private boolean manualCheck = false;
  private InstallListener installListener;

  public AppUpdater(BaseActivity activity, boolean manualCheck, InstallListener installListener) {
    this.activity = activity;
    this.manualCheck = manualCheck;
    this.installListener = installListener;
    // Register for download progress callbacks.
    CloudClient.getInstance().setProgressCallback(this);
    // Stamping today's date here makes needsUpdateCheck return false for the rest of the day, even
    // if the check below fails; a forced update clears it again in showUpdateDialog.
    PreferenceHelper.putString(
        activity,
        "com.dorrinia.slamware.client.update.checked",
        DateTime.now().toString("yyyy-MM-dd"));
    checkUpdate();
  }

  /**
   * Same as the three-argument constructor with manualCheck false.
   */
  public AppUpdater(BaseActivity activity, InstallListener installListener) {
    this.activity = activity;
    this.manualCheck = false;
    this.installListener = installListener;
    CloudClient.getInstance().setProgressCallback(this);
    PreferenceHelper.putString(
        activity,
        "com.dorrinia.slamware.client.update.checked",
        DateTime.now().toString("yyyy-MM-dd"));
    checkUpdate();
  }

  private void checkUpdate() {
    // Without a network only the no-internet dialog is shown and no request is made.
    if (!AppHelper.isNetworkConnected(activity)) {
      showNoInternetDialog();
      return;
    }
    final ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setCancelable(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setMessage(activity.getString(R.string.message_check_update));
    // The "shouldShowUpdateDialog" preference, default false, gates the spinner and every result
    // dialog except the update prompt itself, so with it unset a check stays silent unless a newer
    // version exists.
    if (PreferenceHelper.getBoolean(activity, "shouldShowUpdateDialog", false)) {
      dialog.show();
    }
    // Results are observed on the main thread so the dialogs below can be shown directly.
    CloudClient.getInstance().getAppUpdate(BrandConfig.getInstance().getDisplayName())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<AppUpdateMoshi>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            boolean shouldContinue =
                PreferenceHelper.getBoolean(activity, "shouldShowUpdateDialog", false);
            dialog.dismiss();
            if (!shouldContinue) {
              return;
            }
            // Socket timeout shows the timeout dialog; HTTP 500, 501 or 502 shows the
            // server-disconnect tip; any other HTTP error, or one ApiException cannot parse, shows
            // the no-update message; anything else shows the network error.
            if (e instanceof SocketTimeoutException) {
              DialogHelper.showTimeoutDialog(activity);
            } else {
              if (e instanceof HttpException) {
                ApiException apiException = ApiException.fromHttpException((HttpException) e);
                if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501
                    || apiException.getHttpCode() == 502)) {
                  DialogHelper.showMessageDialog(activity, R.string.disconnect_with_server_tip);
                } else {
                  DialogHelper.showMessageDialog(activity, R.string.message_app_no_update);
                }
              } else {
                DialogHelper.showMessageDialog(activity,
                    R.string.toast_network_error);
              }
            }
          }

          @Override
          public void onNext(AppUpdateMoshi appUpdateMoshi) {
            dialog.dismiss();
            int remoteVersionCode = appUpdateMoshi.versionCode;
            //检查最新版本
            int currentVersionCode = getCurrentVersionCode();
            String remoteVersionName = appUpdateMoshi.versionName;
            // Equal codes count as up to date. Example: installed 42 and remote 42 gives no
            // prompt; remote 43 with minVersionCode 43 gives a forced prompt, with minVersionCode
            // 40 an optional one.
            if (remoteVersionCode <= currentVersionCode) {
              boolean shouldContinue =
                  PreferenceHelper.getBoolean(activity, "shouldShowUpdateDialog", false);
              if (!shouldContinue) {
                return;
              }
              if (!manualCheck) {
                DialogHelper.showMessageDialog(activity, R.string.message_app_no_update);
              }
            } else {
              // The version name becomes the dialog title and the brief its message.
              showUpdateDialog(appUpdateMoshi.minVersionCode > currentVersionCode,
                  remoteVersionName, appUpdateMoshi.brief,
                  appUpdateMoshi.downloadLink);
            }
          }
        });
  }

  /**
   * Reads versionCode of the installed package; if the lookup fails it logs and returns a fixed
   * fallback.
   */
  private int getCurrentVersionCode() {
    try {
      return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e);
      return 151;
    }
  }

  /**
   * Shows a non-cancelable horizontal progress dialog and replaces downloadListener before
   * subscribing, so progress during this download reaches the new dialog. The whole file arrives
   * as one byte array in onNext and is copied to disk on the io scheduler.
   */
  private void downloadApk(String link) {
    ProgressDialog progressDialog = new ProgressDialog(activity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(activity.getString(R.string.message_downloading_new_version));
    progressDialog.show();
    downloadListener = new DownloadHandler(this, progressDialog);
    CloudClient
        .getInstance()
        .downloadSupplyFile(link)
        .observeOn(Schedulers.io())
        .subscribe(
            new Subscriber<byte[]>() {
              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
                downloadListener.onError();
              }

              @Override
              public void onNext(byte[] bytes) {
                byte[] buf = new byte[4096];
                try {
                  InputStream input = new ByteArrayInputStream(bytes);
                  final File apkFile;
                  // From API 29 the app-specific external Downloads directory is used, which needs
                  // no storage permission; earlier releases write to the shared public Downloads
                  // directory.
                  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    File dir = BaseApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    apkFile = new File(dir, "robohome_app.apk");
                  }else{
                    apkFile = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS),
                            "robohome_app.apk");
                  }
                  // createNewFile leaves an existing file in place, but FileOutputStream truncates
                  // it, so a previous download is overwritten; deleteOnExit only schedules removal
                  // at normal VM exit.
                  apkFile.deleteOnExit();
                  apkFile.createNewFile();
                  OutputStream out = new FileOutputStream(apkFile);
                  try {
                    int len;
                    while ((len = input.read(buf)) != -1) {
                      out.write(buf, 0, len);
                    }
                    out.flush();
                  } finally {
                    out.close();
                  }
                  input.close();
                  // Both a file URI and the File are passed because each install path in
                  // onDownloaded needs a different form.
                  downloadListener.onDownloaded(Uri.fromFile(apkFile), apkFile);
                } catch (IOException e) {
                  Timber.e(e);
                  downloadListener.onError();
                }
              }
            }
        );
  }

  /**
   * Streams the APK into a new full-install session and commits it with a PendingIntent aimed at
   * the activity's own class with a custom action; the installer reports status through that
   * intent, which onInstallStatus decodes. FLAG_MUTABLE lets the installer add its status extras.
   */
  private void installApk(File apk) {
    PackageInstaller.Session session = null;
    try {
      PackageManager packageManager =
          BaseApplication.getAppContext()
              .getPackageManager();
      PackageInstaller installer = packageManager.getPackageInstaller();
      int sessionId = installer.createSession(
          new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
      session = installer.openSession(sessionId);
      String packageName = "robohome.apk";
      // The entry name only labels the stream inside the session; offset 0 and length -1 mean the
      // size is not declared up front.
      OutputStream out = session.openWrite(packageName, 0, -1);
      try {
        InputStream in = new FileInputStream(apk);
        try {
          byte[] buffer = new byte[16384];
          int n;
          while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
          }
        } finally {
          in.close();
        }
      } finally {
        out.close();
      }
      Intent intent = new Intent(activity, activity.getClass());
      intent.setAction("com.dorrinia.slamware.client.package_installed_action");
      PendingIntent pendingIntent = PendingIntent.getActivity(
          BaseApplication.getAppContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
      IntentSender statusReceiver = pendingIntent.getIntentSender();
      session.commit(statusReceiver);
      session.close();
    } catch (IOException | RuntimeException e) {
      if (session != null) {
        session.abandon();
      }
      Timber.e(e);
      DialogHelper.showMessageDialogWithListener(activity,
          R.string.warning_app_update_package_install_failed,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Open the app's store page instead
              activity.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://details?id="
                      + BaseApplication.getAppContext().getPackageName())));
            }
          });
    }
  }

  public void onInstallStatus(Intent intent) {
    Bundle extras = intent.getExtras();
    int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
    String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
    // Expects the status intent produced by the commit in installApk; the pending-action case must
    // start the system's confirmation intent or the install never proceeds, while every other
    // status only shows a toast.
    switch (status) {
      case PackageInstaller.STATUS_PENDING_USER_ACTION:
        // The user has to confirm the install.
        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
        activity.startActivity(confirmIntent);
        break;
      case PackageInstaller.STATUS_SUCCESS:
        Toast.makeText(activity, "Install succeeded!", Toast.LENGTH_SHORT).show();
        break;
      case PackageInstaller.STATUS_FAILURE:
      case PackageInstaller.STATUS_FAILURE_ABORTED:
      case PackageInstaller.STATUS_FAILURE_BLOCKED:
      case PackageInstaller.STATUS_FAILURE_CONFLICT:
      case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
      case PackageInstaller.STATUS_FAILURE_INVALID:
      case PackageInstaller.STATUS_FAILURE_STORAGE:
        Toast.makeText(activity, "Install failed!" + status + ", " + message, Toast.LENGTH_SHORT)
            .show();
        break;
      default:
        Toast.makeText(activity, "Unrecognized status received from installer: " + status,
            Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * True whenever the stored yyyy-MM-dd string differs from today's, including when nothing was
   * stored or a forced update cleared it to an empty string.
   */
  public static boolean needsUpdateCheck(Context context) {
    final String str =
        PreferenceHelper.getString(context, "com.dorrinia.slamware.client.update.checked", "");
    return !str.equals(DateTime.now().toString("yyyy-MM-dd"));
  }

  /**
   * force removes the "later" button and clears the stored check date, so needsUpdateCheck stays
   * true and the prompt can return on the next check. The non-cancelable dialog goes through
   * DialogQueue under the "UpdateTip" tag rather than being shown directly.
   */
  private void showUpdateDialog(boolean force, String title, String message, final String link) {
    DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, "UpdateTip");
    holder.getBuilder().setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(
        R.string.button_update_now,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only the link is recorded; the download starts when resumeDownload is called, so the
            // listener decides when that happens.
            downloadLink = link;
            installListener.onInstallConfirmed();
            dialog.dismiss();
          }
        }
    );
    if (!force) {
      holder.getBuilder().setNegativeButton(
          R.string.button_update_later,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }
      );
    } else {
      PreferenceHelper
          .putString(activity, "com.dorrinia.slamware.client.update.checked", "");
    }
    DialogQueue.enqueueDialog(activity, holder);
  }

  public void showNoInternetDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(false).setMessage(R.string.no_internet).setPositiveButton(R.string.button_ok,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }

        });
    // Posted to the UI thread so the method can be called from any thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        builder.show();
      }
    });
  }

  /**
   * Forwards cloud-client download progress to the current DownloadHandler, which downloadApk must
   * have set.
   */
  @Override
  public void onProgress(int progress) {
    downloadListener.onProgress(progress);
  }

  /**
   * Does nothing until the update dialog's confirm button has stored a link; each call starts a
   * fresh download.
   */
  public void resumeDownload() {
    if (downloadLink != null) {
      downloadApk(downloadLink);
    }
  }

  /**
   * Set by the update dialog's confirm button and read by resumeDownload.
   */
  private String downloadLink;

  public interface DownloadListener {

    void onProgress(int progress);

    void onDownloaded(Uri uri, File apk);

    void onError();

  }

  /**
   * Notified when the user accepts an update, before any download begins.
   */
  public interface InstallListener {

    void onInstallConfirmed();

  }

}
