/*
 * Shows a one-off notice or update prompt, chosen by the integer "screenId" read from the launch
 * extras, and then routes the user onward or ends the activity. init picks the path: ids 1 and 2
 * go to AppUpdater, id 10 shows a market-risk agreement through ConfirmDialog2, and any other id
 * shows the pending version text from Dazhihui.Holder. onCreateDialog builds a separate update
 * dialog for dialog ids 1 and 2. Every exit path that the listeners take ends by clearing
 * Dazhihui.Holder's newVersion, so the same notice is not shown again. startNextScreen is the
 * shared forward step.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.AppUpdater;
import com.android.dazhihui.R;

public class BulletScreen extends BaseActivity
{
  /**
   * The update dialog currently built by onCreateDialog; it is kept so that a rebuild and both of
   * its buttons can dismiss it.
   */
  private AlertDialog dialog;
  /**
   * Taken from the "screenId" extra; every listener reads it when it fires to decide between going
   * onward, downloading or only finishing.
   */
  int screenId;
  private String title;

  /**
   * Goes to LeadScreen with extra "gallry" = 1 when AppState's guideShown flag is set, and
   * otherwise starts whatever Intent EventDispatcher returns for a NavigationRequest of type 2. It
   * does not finish this activity, so callers call finish() themselves.
   */
  final void startNextScreen()
  {
    if (AppState.getInstance().guideShown)
    {
      Bundle leadExtras = new Bundle();
      leadExtras.putInt("gallry", 1);
      Intent leadIntent = new Intent(this, LeadScreen.class);
      leadIntent.putExtras(leadExtras);
      startActivity(leadIntent);
      return;
    }
    startActivity((Intent) EventDispatcher.dispatch(new NavigationRequest(this, null, 2)));
  }

  /**
   * The layout is set before anything else, so the activity has a view even when it returns early.
   * With no extras it stays on that bare layout and shows no dialog.
   */
  protected void init(Bundle savedInstanceState)
  {
    setContentView(R.layout.bullet_layout);
    Object launchExtras = getIntent().getExtras();
    if (launchExtras == null)
      return;
    this.screenId = ((Bundle)launchExtras).getInt("screenId");
    this.title = ((Bundle)launchExtras).getString("title");
    // Falls back to the R.string.gonggao text when the launcher passed no title.
    if (this.title == null)
      this.title = getString(R.string.gonggao);
    // On recreation from saved state no dialog is built again, which keeps the prompt from being
    // stacked a second time.
    if (savedInstanceState != null)
      return;
    // For ids 1 and 2 the update check is handed to AppUpdater, and this screen only closes itself
    // through the onUpdate callback.
    if ((this.screenId == 1) || (this.screenId == 2))
    {
      AppUpdater.getInstance().checkAndUpdate(false, true, new UpdateDialog.UpdateCallback()
      {
        public final void onUpdate()
        {
          BulletScreen.this.finish();
        }
      });
      return;
    }
    int i = this.screenId;
    ConfirmDialog2 confirmDialog = new ConfirmDialog2();
    Object localObject2;
    Object localObject4;
    ConfirmDialog2.ConfirmListener positiveAction;
    // Id 10 is the market-risk agreement: the message comes from resources rather than from the
    // pending version text.
    if (i == 10)
    {
      localObject2 = getString(R.string.market_risk_content);
      // The pending version text is cleared before the dialog is shown, not only when it closes as
      // in the other branch.
      Dazhihui.Holder.getInstance().newVersion = null;
      confirmDialog.setTitle(this.title);
      confirmDialog.message = ((String)localObject2);
      Object agreeLabel = getString(R.string.agree);
      positiveAction = new ConfirmDialog2.ConfirmListener()
      {
        // Agreeing writes FIRST_WARN = 0 and commits it before navigating. On this path screenId
        // is 10, so the user goes on through startNextScreen and the activity finishes.
        public final void onListener()
        {
          SettingsStore settingsStore = SettingsStore.getInstance();
          settingsStore.putInt("FIRST_WARN", 0);
          settingsStore.commit();
          if ((BulletScreen.this.screenId == 0) || (BulletScreen.this.screenId == 10))
          {
            BulletScreen.this.startNextScreen();
            BulletScreen.this.finish();
          }
          else if ((BulletScreen.this.screenId == 1) || (BulletScreen.this.screenId == 2))
          {
            if ((!DownloadService.startDownload(BulletScreen.this, Dazhihui.Holder.getInstance().getDownloadUrl(), false, true)) && (!TextUtils.isEmpty(Dazhihui.Holder.getInstance().getDownloadUrl())))
            {
              Uri downloadUri = Uri.parse(Dazhihui.Holder.getInstance().getDownloadUrl());
              BulletScreen.this.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
            }
            BulletScreen.this.finish();
          }
          else if (BulletScreen.this.screenId == 3)
            BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      };
      confirmDialog.setPositiveButton((String)agreeLabel, positiveAction);
      localObject4 = getString(R.string.quit);
      ConfirmDialog2.ConfirmListener quitAction = new ConfirmDialog2.ConfirmListener()
      {
        // Quit, cancel and dismiss all share this body: go on only when screenId is 1, then finish
        // and clear the version text.
        public final void onListener()
        {
          if (BulletScreen.this.screenId == 1)
            BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      };
      confirmDialog.setNegativeButton((String)localObject4, quitAction);
      ConfirmDialog2.ConfirmListener cancelAction = new ConfirmDialog2.ConfirmListener()
      {
        public final void onListener()
        {
          if (BulletScreen.this.screenId == 1)
            BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      };
      confirmDialog.cancelListener = cancelAction;
      ConfirmDialog2.ConfirmListener dismissAction = new ConfirmDialog2.ConfirmListener()
      {
        public final void onListener()
        {
          if (BulletScreen.this.screenId == 1)
            BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      };
      confirmDialog.dismissListener = dismissAction;
      confirmDialog.show(this);
      return;
    }
    // Any other id, for example 0 or 3, shows the pending version text from Dazhihui.Holder as the
    // message.
    confirmDialog.setTitle(this.title);
    confirmDialog.message = Dazhihui.Holder.getInstance().newVersion;
    localObject2 = getString(R.string.confirm);
    positiveAction = new ConfirmDialog2.ConfirmListener()
    {
      // Example: a launch with screenId 0 leads, on confirm, to startNextScreen and finish. With 3
      // the activity only finishes. With 1 or 2 a download starts.
      public final void onListener()
      {
        if ((BulletScreen.this.screenId == 0) || (BulletScreen.this.screenId == 10))
        {
          BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
        }
        else if ((BulletScreen.this.screenId == 1) || (BulletScreen.this.screenId == 2))
        {
          // The right side is evaluated only when startDownload returns false. In that case, if
          // the URL is not empty, it is opened in an external ACTION_VIEW activity instead. The
          // activity finishes either way.
          if ((!DownloadService.startDownload(BulletScreen.this, Dazhihui.Holder.getInstance().getDownloadUrl(), false, true)) && (!TextUtils.isEmpty(Dazhihui.Holder.getInstance().getDownloadUrl())))
          {
            Uri downloadUri = Uri.parse(Dazhihui.Holder.getInstance().getDownloadUrl());
            BulletScreen.this.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
          }
          BulletScreen.this.finish();
        }
        else if (BulletScreen.this.screenId == 3)
        {
          BulletScreen.this.finish();
        }
        Dazhihui.Holder.getInstance().newVersion = null;
      }
    };
    confirmDialog.setPositiveButton((String)localObject2, positiveAction);
    // The cancel and dismiss listeners repeat the confirm logic. Closing the notice in any way
    // therefore moves a screenId 0 user on, just as confirming does.
    localObject4 = new ConfirmDialog2.ConfirmListener()
    {
      public final void onListener()
      {
        if ((BulletScreen.this.screenId == 0) || (BulletScreen.this.screenId == 10))
        {
          BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
        }
        else if ((BulletScreen.this.screenId == 1) || (BulletScreen.this.screenId == 2))
        {
          if ((!DownloadService.startDownload(BulletScreen.this, Dazhihui.Holder.getInstance().getDownloadUrl(), false, true)) && (!TextUtils.isEmpty(Dazhihui.Holder.getInstance().getDownloadUrl())))
          {
            Uri downloadUri = Uri.parse(Dazhihui.Holder.getInstance().getDownloadUrl());
            BulletScreen.this.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
          }
          BulletScreen.this.finish();
        }
        else if (BulletScreen.this.screenId == 3)
        {
          BulletScreen.this.finish();
        }
        Dazhihui.Holder.getInstance().newVersion = null;
      }
    };
    confirmDialog.cancelListener = ((ConfirmDialog2.ConfirmListener)localObject4);
    ConfirmDialog2.ConfirmListener dismissAction = new ConfirmDialog2.ConfirmListener()
    {
      public final void onListener()
      {
        if ((BulletScreen.this.screenId == 0) || (BulletScreen.this.screenId == 10))
        {
          BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
        }
        else if ((BulletScreen.this.screenId == 1) || (BulletScreen.this.screenId == 2))
        {
          if ((!DownloadService.startDownload(BulletScreen.this, Dazhihui.Holder.getInstance().getDownloadUrl(), false, true)) && (!TextUtils.isEmpty(Dazhihui.Holder.getInstance().getDownloadUrl())))
          {
            Uri downloadUri = Uri.parse(Dazhihui.Holder.getInstance().getDownloadUrl());
            BulletScreen.this.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
          }
          BulletScreen.this.finish();
        }
        else if (BulletScreen.this.screenId == 3)
        {
          BulletScreen.this.finish();
        }
        Dazhihui.Holder.getInstance().newVersion = null;
      }
    };
    confirmDialog.dismissListener = dismissAction;
    confirmDialog.show(this);
  }

  /**
   * Returns a dialog only for ids 1 and 2, and null for any other id. It also overwrites the title
   * field with R.string.xtsjts for those ids.
   */
  protected Dialog onCreateDialog(int dialogId)
  {
    AlertDialog createdDialog = null;
    switch (dialogId)
    {
    case 1:
    case 2:
      this.title = getString(R.string.xtsjts);
      getString(R.string.xzsj);
      getString(R.string.xczs);
      break;
    default:
      break;
    }
    if ((dialogId == 1) || (dialogId == 2))
    {
      ScrollView updateView = (ScrollView)getLayoutInflater().inflate(R.layout.update_layout, null);
      TextView currentVersionText = (TextView)updateView.findViewById(R.id.update_tx01);
      TextView newVersionText = (TextView)updateView.findViewById(R.id.update_tx02);
      TextView updateNoteText = (TextView)updateView.findViewById(R.id.update_tx03);
      View cancelButton = updateView.findViewById(R.id.update_cancel_menu);
      View okButton = updateView.findViewById(R.id.update_ok_menu);
      // The checkbox is declared final because the three listeners below read its state when they
      // fire.
      final CheckBox tipCheckBox = (CheckBox)updateView.findViewById(R.id.update_cb);
      View tipCheckGroup = updateView.findViewById(R.id.update_cb_group);
      // Starts checked only when updateTipState is exactly 1.
      if (Dazhihui.Holder.getInstance().updateTipState == 1)
        tipCheckBox.setChecked(true);
      else
        tipCheckBox.setChecked(false);
      // The checkbox group is hidden, yet every exit still saves the checkbox state through
      // setNeedTipUpdate, so its initial value is written back.
      tipCheckGroup.setVisibility(View.GONE);
      currentVersionText.setText(getString(R.string.nowversion) + Dazhihui.Holder.getInstance().currentVersion);
      newVersionText.setText(getString(R.string.newversion) + Dazhihui.Holder.getInstance().getLatestVersion());
      updateNoteText.setText(Dazhihui.Holder.getInstance().newVersion);
      cancelButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View clickedView)
        {
          // The dialog is dismissed first, before any navigation or finish.
          if (BulletScreen.this.dialog != null)
            BulletScreen.this.dialog.dismiss();
          if (tipCheckBox.isChecked())
            Dazhihui.Holder.getInstance().setNeedTipUpdate(1);
          else
            Dazhihui.Holder.getInstance().setNeedTipUpdate(0);
          if (BulletScreen.this.screenId == 1)
            BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      });
      okButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View clickedView)
        {
          // OK follows the same screenId routing as the confirm listeners in init. The tip state
          // is saved only after newVersion has been cleared.
          if (BulletScreen.this.dialog != null)
            BulletScreen.this.dialog.dismiss();
          if ((BulletScreen.this.screenId == 0) || (BulletScreen.this.screenId == 10))
          {
            BulletScreen.this.startNextScreen();
            BulletScreen.this.finish();
          }
          else if ((BulletScreen.this.screenId == 1) || (BulletScreen.this.screenId == 2))
          {
            if ((!DownloadService.startDownload(BulletScreen.this, Dazhihui.Holder.getInstance().getDownloadUrl(), false, true)) && (!TextUtils.isEmpty(Dazhihui.Holder.getInstance().getDownloadUrl())))
            {
              Uri downloadUri = Uri.parse(Dazhihui.Holder.getInstance().getDownloadUrl());
              BulletScreen.this.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
            }
            BulletScreen.this.finish();
          }
          else if (BulletScreen.this.screenId == 3)
          {
            BulletScreen.this.finish();
          }
          Dazhihui.Holder.getInstance().newVersion = null;
          if (tipCheckBox.isChecked())
            Dazhihui.Holder.getInstance().setNeedTipUpdate(1);
          else
            Dazhihui.Holder.getInstance().setNeedTipUpdate(0);
        }
      });
      // Dismisses any dialog from an earlier call before the field is replaced, so the old one is
      // not left showing.
      if (this.dialog != null)
        this.dialog.dismiss();
      this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent)).setView(updateView).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        // Cancelling, for example with back or an outside tap, acts like the cancel button but has
        // no dismiss call, because the dialog is already being cancelled.
        public final void onCancel(DialogInterface dialogInterface)
        {
          if (tipCheckBox.isChecked())
            Dazhihui.Holder.getInstance().setNeedTipUpdate(1);
          else
            Dazhihui.Holder.getInstance().setNeedTipUpdate(0);
          if (BulletScreen.this.screenId == 1)
            BulletScreen.this.startNextScreen();
          BulletScreen.this.finish();
          Dazhihui.Holder.getInstance().newVersion = null;
        }
      }).create();
      createdDialog = this.dialog;
    }
    return createdDialog;
  }
}
