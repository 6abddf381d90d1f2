/*
 * Confirm listener that sends the user to the next step based on the manager's jumpUrl and
 * resultType. A non-blank jumpUrl with a non-null activity wins and opens BrowserActivity on that
 * URL. Otherwise resultType picks the target: 5 and 7 open the protocol page, 0 and 10 start
 * openRiskEvaluation, 12 opens FundsCommitment or CashBaoQuirys, and any other value does nothing.
 * Every branch that acts also sets the manager's confirmed flag, so only the do-nothing case
 * leaves it unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

final class AppropriatenessManager$30 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$30(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        Bundle extras = new Bundle();
        Intent intent = new Intent();
        // nonNull guards a null jumpUrl and trim drops whitespace, so null, "" and "   " all fall
        // through to the resultType checks.
        if (Functions.nonNull(manager.jumpUrl).trim().length() <= 0 || manager.activity == null) {
            if (manager.resultType != 5) {
                if (manager.resultType != 7) {
                    if (manager.resultType != 0) {
                        if (manager.resultType != 10) {
                            if (manager.resultType != 12) {
                                // resultType values other than 5, 7, 0, 10 and 12 return here,
                                // opening nothing and leaving confirmed as it was.
                                return;
                            }
                            // One broker id gets FundsCommitment with a title and the
                            // appropriateness code. All others get CashBaoQuirys, which also
                            // receives id_Mark 12382.
                            if (AppUtil.getBrokerId() == 8646) {
                                extras.putString("title", "电子合同签署");
                                extras.putString("approriateness_code_mark", manager.appropriatenessCode);
                                intent.setClass(manager.activity, FundsCommitment.class);
                            } else {
                                extras.putInt("id_Mark", 12382);
                                extras.putString("name_Mark", "电子合同签署");
                                extras.putString("approriateness_code_mark", manager.appropriatenessCode);
                                intent.setClass(manager.activity, CashBaoQuirys.class);
                            }
                            intent.putExtras(extras);
                            manager.activity.startActivity(intent);
                            manager.confirmed = true;
                            return;
                        }
                    }
                    // Both 0 and 10 land here: for 0 the != 0 test fails, and for 10 the != 10
                    // test fails. confirmed is set before openRiskEvaluation runs.
                    manager.confirmed = true;
                    manager.openRiskEvaluation();
                    return;
                } else {
                    manager.confirmed = true;
                    // For this broker id, the protocol is shown as a web page at
                    // AppUtil.getProtocolUrl() rather than in SignProtocol.
                    if (AppUtil.getBrokerId() == 8627) {
                        extras.putString("nexturl", AppUtil.getProtocolUrl());
                        intent.setClass(manager.activity, BrowserActivity.class);
                        intent.putExtras(extras);
                        manager.activity.startActivity(intent);
                        return;
                    }
                    // Protocol is 1 for resultType 7 and 0 for resultType 5; that value is the
                    // only difference between the two branches.
                    extras.putInt("Protocol", 1);
                    intent.setClass(manager.activity, SignProtocol.class);
                    intent.putExtras(extras);
                    manager.activity.startActivity(intent);
                    return;
                }
            } else {
                manager.confirmed = true;
                if (AppUtil.getBrokerId() == 8627) {
                    extras.putString("nexturl", AppUtil.getProtocolUrl());
                    intent.setClass(manager.activity, BrowserActivity.class);
                    intent.putExtras(extras);
                    manager.activity.startActivity(intent);
                    return;
                }
                extras.putInt("Protocol", 0);
                intent.setClass(manager.activity, SignProtocol.class);
                intent.putExtras(extras);
                manager.activity.startActivity(intent);
                return;
            }
        } else {
            // Taken only when jumpUrl is non-blank and activity is non-null; resultType is then
            // ignored.
            extras.putString("nexturl", manager.jumpUrl);
            intent.setClass(manager.activity, BrowserActivity.class);
            intent.putExtras(extras);
            manager.activity.startActivity(intent);
            manager.confirmed = true;
            return;
        }
    }
}
