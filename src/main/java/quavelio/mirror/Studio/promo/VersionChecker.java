/*
 * A few seconds after start, reads a text file from a server and may show an upgrade dialog or a
 * single promo dialog, or pass config entries to a listener. start schedules a one-shot timer;
 * checkLatestVersion fetches and splits the text on the timer thread, then posts the line handling
 * to the UI thread. When a newer version is offered and its dialog is actually shown, nothing else
 * runs. Otherwise the remaining lines are walked in order: '#' entries go to the listener, and the
 * walk stops at the first promo that is shown. SharedPreferences counters, kept per version and
 * per promo id, limit how often dialogs appear.
 */
package quavelio.mirror.Studio.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import quavelio.mirror.Studio.utils.WebUtils;

public class VersionChecker
{
  /**
   * Set by start; every callback is skipped while it is null.
   */
  private PromoListener listener;
  /**
   * Version number taken from the server's first line; it also keys the upgrade counter and the
   * upgrade click flag.
   */
  private int latestVersion;

  public VersionChecker()
  {
    this.latestVersion = 0;
    this.listener = null; }

  public void start(final Activity activity, PromoListener listener) { this.listener = listener;
    // The task cancels its own timer, so the check runs once, 3000 ms after start, on the timer's
    // background thread, where the network fetch is allowed.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask()
    {
      public void run() { timer.cancel(); VersionChecker.this.checkLatestVersion(activity); } } , 3000L);
  }

  // First line: version|package|importance|title|message; following lines are
  // "#key=value" config entries or "promo=" entries.
  private boolean checkLatestVersion(final Activity activity) {
    try {

      PackageManager packageManager = activity.getPackageManager();
      final PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
      // The script name is the package name with "com." removed and dots turned into underscores,
      // followed by "_4.php"; for example, com.a.b gives a_b_4.php.
      String url = "https://www.updates.example/" + activity.getPackageName().replace("com.", "").replace(".", "_") + "_4.php";
      Log.v("VersionChecker", "Reading data from " + url);
      final String data = WebUtils.fetchText(url);
      final String[] lines = data.split("\n");
      String firstLine = lines[0];
      Log.v("VersionChecker", "Data from server = " + firstLine);
      try {
        // If the first field is not an integer, NumberFormatException falls into the empty catch
        // below, so no dialog appears and no config entries are delivered.
        this.latestVersion = Integer.parseInt(firstLine.split("\\|")[0]);
        Log.v("VersionChecker", "Latest version = " + this.latestVersion);
        Log.v("VersionChecker", "Current version = " + packageInfo.versionCode);
        activity.runOnUiThread(new Runnable() {
          public void run()
          {
            try
            {
              // First-line fields by index are 0 version, 1 package opened in the store, 2 "!"
              // when important, 3 title and 4 message. The promo walk runs only when no upgrade
              // dialog was shown, either because the version is not newer or because the counter
              // skipped the prompt.
              if ((VersionChecker.this.latestVersion > packageInfo.versionCode) && VersionChecker.this
                .showUpgradePrompt(activity, lines[0].split("\\|")[3], 
                lines[0].split("\\|")[4], 
                lines[0].split("\\|")[1], 
                lines[0].split("\\|")[2].equals("!")))
              {
                Log.v("VersionChecker", "exiting...");
              }
              else {
                Log.v("VersionChecker", "rawFileData.rowCount=" + data.split("\n").length);

                for (int i = 1; i < lines.length; i++) {
                  String line = lines[i];
                  Log.v("VersionChecker", "line = " + line);
                  if ((!line.equals("")) && (!line.startsWith("//"))) {
                    if (line.startsWith("#"))
                    {
                      // The split uses a limit of 2 so a value may itself contain '='; an entry
                      // with no '=' throws, and the catch below ends the walk at that line.
                      String entry = line.substring(1);
                      if (VersionChecker.this.listener != null) {
                        VersionChecker.this.listener.onConfigEntry(entry
                          .split("=", 2)[
                         0], entry.split("=", 2)[
                          1]);
                      }
                    } else {
                      if (line.startsWith("promo="))
                      {
                        String promo = line.substring(6);
                        // Promo fields by index are 0 id (checked as an installed package), 1
                        // store package, 2 interval, 3 never flag, 4 to 6 positive, neutral and
                        // negative button text, 7 dialog title, 8 image URL or message. In the
                        // flag, any first character other than '!' offers a Never button, and
                        // exactly "!!" ignores an earlier Never.
                        boolean installed = WebUtils.isPackageInstalled(activity, promo.split("\\|")[
                          0]);
                        // Stop after the first promo that was shown
                        if ((!installed) && 
                          (VersionChecker.this.showPromo(activity, promo
                          .split("\\|")[
                          0], promo
                          .split("\\|")[
                          7], promo
                          .split("\\|")[
                          8], promo
                          .split("\\|")[
                          4], promo
                          .split("\\|")[
                          5], promo
                          .split("\\|")[
                          6], promo
                          .split("\\|")[
                          1], Integer.parseInt(promo
                          .split("\\|")[
                          2]), 
                          promo
                          .split("\\|")[
                          3].charAt(0) != '!', 
                          promo
                          .split("\\|")[
                          3].equals("!!")))) return;
                      }
                    }
                  }
                }
              }
            }
            catch (Exception ex) {
              // Any exception during the walk, such as a line with too few fields, silently ends
              // processing of the remaining lines.
              return;
            }
          }
        });
      }
      catch (Exception ex)
      {
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }

    return false;
  }


  /**
   * Adds one to counter_<version> and commits it before reading it back, then shows a
   * non-cancelable dialog when the update is important or the count is 1, 6, 11 and so on. Returns
   * true only when the dialog was shown, which makes the caller skip the promos.
   */
  private boolean showUpgradePrompt(Activity activity, String title, String description, final String packageName, boolean important)
  {
    boolean result = false;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("counter_" + this.latestVersion, prefs.getInt("counter_" + this.latestVersion, 0) + 1);
    editor.commit();
    Log.v("VersionChecker", "counter = " + prefs.getInt("counter_" + this.latestVersion, 0));
    Log.v("VersionChecker", "important = " + important);
    // Unless important, only every fifth check suggests the upgrade
    if ((important) || ((prefs.getInt("counter_" + this.latestVersion, 0) % 5 == 1)))
    {
      Log.v("VersionChecker", "Suggesting upgrade (package=" + packageName + "...");
      AlertDialog.Builder builder =
              new AlertDialog.Builder(activity);
      // Each '^' in the message becomes a line break. Yes records clickedSuggestUpgrade_<version>,
      // reports YES and opens the store page; No only reports NO.
      builder.setTitle(title).setCancelable(false).setMessage(description.replace("^", "\n"))
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which) {
                  SharedPreferences.Editor clickEditor = prefs.edit();
                  clickEditor.putInt("clickedSuggestUpgrade_" + VersionChecker.this.latestVersion, 1);
                  clickEditor.commit();
                  if (VersionChecker.this.listener != null) {
                    VersionChecker.this.listener.onPromoResult(PromoListener.PromoResult.YES);
                  }
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
              })
              .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which) {
                  if (VersionChecker.this.listener != null) {
                    VersionChecker.this.listener.onPromoResult(PromoListener.PromoResult.NO);
                  }
                }
              });

      builder.create().show();
      result = true;
    }

    return result;
  }

  /**
   * Decides using counter_<promoId> as read before it is incremented: with intervals 3, counts 0,
   * 1 and 2 are skipped and counts 3, 6 and 9 show the dialog. intervals must be positive, because
   * a zero divisor throws and the caller's catch ends the walk. A stored Never (-1) blocks the
   * dialog unless overrideNever is set. Returns true when the dialog is shown, which stops the
   * caller's promo loop.
   */
  private boolean showPromo(Activity activity, String promoId, final String description, String png, String positiveText, String neutralText, String negativeText, final String packageName, int intervals, boolean allowNever, boolean overrideNever)
  {



   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
   Log.v("VersionChecker", "counter_" +promoId + " = " + prefs.getInt("counter_" + promoId, 0));
   Log.v("VersionChecker", "intervals = " + intervals);
   Log.v("VersionChecker", "allowNever = " + allowNever);
   Log.v("VersionChecker", "overrideNever = " + overrideNever);
   // The promo is only shown on every intervals-th call
   boolean reset = (prefs.getInt("counter_" + promoId, 0) % intervals != 0) || ((prefs.getInt("counter_" + promoId, 0) == 0) && (intervals > 0));
   SharedPreferences.Editor editor = prefs.edit();
   editor.putInt("counter_" + promoId, prefs.getInt("counter_" + promoId, 0) + 1);
   editor.commit();
   boolean result=false;
    if ((!reset) && ((overrideNever) || (prefs.getInt("clickedSuggestPromo_" + promoId, 0) != -1)))
    {
      Log.v("VersionChecker", "Suggesting promo (package=" + packageName + "...");
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(description).setCancelable(false);

      // A value starting with "http" is loaded as a web page in the dialog body; anything else is
      // shown as plain text, with '^' as line breaks.
      if (png.startsWith("http")) {
        WebView webView = new WebView(activity);
        webView.loadUrl(png);
        builder.setView(webView);
      }
      else {
        builder.setMessage(png.replace("^", "\n"));
      }
      // Empty button texts fall back to the platform's yes and no strings, and to "Never" for the
      // negative button.
      if (positiveText.equals("")) {
        positiveText = activity.getResources().getString(android.R.string.yes);
      }
      builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  SharedPreferences.Editor clickEditor = prefs.edit();
                  clickEditor.putInt("clickedSuggestPromo_" + promoId, 1);
                  clickEditor.commit();
                  if (VersionChecker.this.listener != null) {
                    VersionChecker.this.listener.onPromoResult(PromoListener.PromoResult.YES);
                  }
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
              });
      if (neutralText.equals("")) {
        neutralText = activity.getResources().getString(android.R.string.no);
      }
      builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  if (VersionChecker.this.listener != null) {
                    VersionChecker.this.listener.onPromoResult(PromoListener.PromoResult.NO);
                  }
                }
              });

        // The Never button stores -1 in clickedSuggestPromo_<promoId>, and the check above then
        // suppresses this promo on later runs.
        if (allowNever) {
          if (negativeText.equals(""))
            negativeText = "Never";
          builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              SharedPreferences.Editor clickEditor = prefs.edit();
              clickEditor.putInt("clickedSuggestPromo_" + promoId, -1);
              clickEditor.commit();
              if (VersionChecker.this.listener != null) {
                VersionChecker.this.listener.onPromoResult(PromoListener.PromoResult.NO);
              }
            }
          });
        }
      builder.create().show();
      result = true;
      }

    return result;
  }
}
