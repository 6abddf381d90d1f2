package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.task.RequestDispatcher;
import com.android.dazhihui.ui.delegate.model.result.ResultHolder;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessResponseHandler;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.SmsCodeVerifier;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.TodayTipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易通知处理器 — 处理登录后的各种通知弹窗
 */
public final class TradeNoticeHandler implements ResponseListener, SmsCodeVerifier.Callback {
    /** 回调接口 */
    public interface FlowCallback {
        void onProceed();
        void onMessage(String msg);
        void onCancel();
    }

    FlowCallback callback;

    private RequestPacket queryRequest;
    private RequestPacket signRequest;
    private RequestPacket statusRequest;

    /** 当前活动的确认对话框 */
    static ConfirmDialog2 currentDialog;
    /** 是否正在处理中 */
    public boolean busy;

    // ========== 静态数据 ==========
    public static String[] itemValues;

    /** 待处理的流程类型 */
    public static int pendingType = -1;
    /** 待处理的流程步骤 */
    public static int pendingStep = -1;
    /** 是否暂停等待返回 */
    public static boolean pendingFlag = false;

    private static String jsonData;

    /** 重置暂停状态 */
    public static void resetPending() {
        pendingStep = -1;
        pendingType = -1;
        pendingFlag = false;
    }

    // ========== 流程方法 ==========
    private TradeNoticeHandler() {
    }

    public TradeNoticeHandler(FlowCallback callback) {
        this.callback = callback;
    }

    /** 处理登录通知项 */
    public final void showNoticeItem(final Activity activity, final int i, final BaseFragment fragment) {
        if (i >= TradeLoginInfoScreen.loginInfoRows.length) {
            callback.onCancel();
            return;
        }
        String type = TradeLoginInfoScreen.loginInfoRows[i][1];
        String content = TradeLoginInfoScreen.loginInfoRows[i][0].replace("\\n", "\n").replace("\\r", "\r");
        busy = true;

        int seconds = NumberUtils.parseInt(TextUtils.isEmpty(itemValues[i]) ? "0" : itemValues[i]);
        if (type.equals("0")) {
            showOkDialog(activity, content, seconds, new ActionCallback() {
                public final void onAction() {
                    TradeHelper.clearSession();
                    TradeManager.getInstance().resetAll();
                    TradeHelper.logout(activity);
                    if (TradeNoticeHandler.this.fragment instanceof TradeMenuGpNew) {
                        TradeMenuGpNew frag = (TradeMenuGpNew) TradeNoticeHandler.this.fragment;
                        if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                            frag.activeDialog.dismiss();
                        }
                    } else if (TradeNoticeHandler.this.fragment instanceof MarginMenuMainFragmentNew) {
                        MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) TradeNoticeHandler.this.fragment;
                        if (frag2.dialog != null && frag2.dialog.isVisible()) {
                            frag2.dialog.dismiss();
                        }
                    }
                }
            });
        } else if (type.equals("1")) {
            showTwoButtonDialog(activity, content, seconds, "修改密码", new ActionCallback() {
                public final void onAction() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, AccountPass.class);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        } else if (type.equals("2")) {
            if (TradeLoginInfoScreen.isShowing) {
                currentDialog = new ConfirmDialog2();
                currentDialog.message = content;
                currentDialog.setTitle("信息提示");
                positiveText = "现在测评";
                negativeText = "退出委托";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) { // 装倒计时的对话框不免点击
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            TradeHelper.openRiskEvaluation(activity, 2);
                        }
                    }
                });
                currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) { // 装倒计时的对话框不免点击
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            TradeHelper.clearSession();
                            TradeManager.getInstance().resetAll();
                            TradeHelper.logout(activity);
                            if (TradeNoticeHandler.this.fragment instanceof TradeMenuGpNew) {
                                TradeMenuGpNew frag = (TradeMenuGpNew) TradeNoticeHandler.this.fragment;
                                if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                                    frag.activeDialog.dismiss();
                                }
                            } else if (TradeNoticeHandler.this.fragment instanceof MarginMenuMainFragmentNew) {
                                MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) TradeNoticeHandler.this.fragment;
                                if (frag2.dialog != null && frag2.dialog.isVisible()) {
                                    frag2.dialog.dismiss();
                                }
                            }
                        }
                    }
                });
                if (seconds > 0) {
                    countdownHandler = new CountdownHandler(currentDialog);
                    startCountdown(seconds);
                }
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            } else {
                if (AppUtil.isSelfEvaluation()) {
                    showTwoButtonDialog(activity, content, seconds, AppUtil.getBrokerId() == 8662 ? "重新测评" : "风险测评", new ActionCallback() {
                        public final void onAction() {
                            TradeHelper.openRiskEvaluation(activity, new FundCallbackAdapter(TradeNoticeHandler.this));
                        }
                    });
                } else {
                    showOkDialog(activity, content, seconds, null);
                }
            }
        } else if (type.equals("3")) {
            String[] data = content.split("\\" + "\u0002", -1);

            currentDialog = new ConfirmDialog2();
            currentDialog.message = data[0];
            currentDialog.setTitle("信息提示");
            boolean isEvaluation = AppUtil.isSelfEvaluation();
            if (isEvaluation) {
                positiveText = "自行测评";
                negativeText = "认可测评";
            } else {
                positiveText = "认可测评";
                negativeText = "取消";
            }
            currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        currentDialog.keepOpen();
                    } else {
                        busy = false;
                        if (isEvaluation) {
                            TradeHelper.openRiskEvaluation(activity, new FundCallbackAdapter(TradeNoticeHandler.this));
                        } else {
                            queryRiskStatus();
                        }
                    }
                }
            });
            currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        currentDialog.keepOpen();
                    } else {
                        busy = false;
                        if (isEvaluation) {
                            queryRiskStatus();
                        } else {
                            callback.onProceed();
                        }
                    }
                }
            });
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.show(activity);
        } else if (type.equals("4")) {
            showOkDialog(activity, content, seconds, null);
        } else if (type.equals("5")) {
            currentDialog = new ConfirmDialog2();
            currentDialog.message = content;
            currentDialog.setTitle("信息提示");
            positiveText = "签署";
            negativeText = "取消";
            this.fragment = fragment;
            currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        currentDialog.keepOpen();
                    } else {
                        busy = false;
                        sendSignRequest("0", 0);
                    }
                }
            });
            currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        currentDialog.keepOpen();
                    } else {
                        busy = false;
                        callback.onProceed();
                    }
                }
            });
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.show(activity);
        } else if (type.equals("6")) {
            showTwoButtonDialog(activity, content, seconds, "风险测评", new ActionCallback() {
                public final void onAction() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (AppUtil.isRiskTested()) {
                        TradeHelper.openRiskEvaluation(activity, 2);
                    } else {
                        intent.setClass(activity, RiskEvaluationNew.class);
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
        } else if (type.equals("7")) {
            currentDialog = new ConfirmDialog2();
            currentDialog.message = content;
            currentDialog.setTitle("信息提示");
            negativeText = "确认";
            if (AppUtil.getBrokerId() == 8617) {
                positiveText = "确认";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            showLoading(activity);
                            AppropriatenessResponseHandler resp = new AppropriatenessResponseHandler();
                            final ResultHolder holder;
                            if (!TradeHelper.isLoggedIn()) {
                                hideLoading(activity);
                                holder = resp.holder;
                            } else {
                                TradeResult request = TradeHelper.newRequest("22010")
                                        .put("1026", "1").put("9006", "").put("2315", "0");
                                request.put("1800", "");
                                PacketData[] pkgs = new PacketData[]{
                                        new PacketData(request.build())
                                };
                                resp.request = new RequestPacket(pkgs);
                                resp.request.setListener(resp);
                                NetworkManager.getInstance().sendRequest(resp.request);
                                holder = resp.holder;
                            }
                            holder.listener = new ResultListener() {
                                public final void handleResponse(Request request, Response response) {
                                }

                                public final void netException(Request request, Exception ex) {
                                    hideLoading(activity);
                                    currentDialog.setCancelable(false);
                                    currentDialog.show(activity);
                                    RequestDispatcher.release(holder);
                                }

                                public final void handleTimeout(Request request) {
                                    hideLoading(activity);
                                    currentDialog.setCancelable(false);
                                    currentDialog.show(activity);
                                    RequestDispatcher.release(holder);
                                }

                                public final void onResult(Object result) {
                                    TradeResult resultObj = (TradeResult) result;
                                    hideLoading(activity);
                                    if (AppState.getInstance().currentActivity != null && !AppState.getInstance().currentActivity.isFinishing()) {
                                        String message;
                                        if (!resultObj.isSuccess()) {
                                            message = resultObj.getString("21009");
                                        } else {
                                            message = resultObj.getString(0, "1208");
                                        }
                                        ConfirmDialog2 dialog = new ConfirmDialog2();
                                        dialog.setTitle("提示");
                                        dialog.message = message;
                                        dialog.setPositiveButton("确定", null);
                                        dialog.show(activity);
                                    }
                                    RequestDispatcher.release(holder);
                                }
                            };
                        }
                    }
                });
            } else if (AppUtil.getBrokerId() != 8679 && AppUtil.isSelfEvaluation()) {
                if (AppUtil.getBrokerId() == 8665) {
                    currentDialog.buttonStyle = 2;
                    currentDialog.setNegativeButton("去营业厅", new ConfirmDialog2.ConfirmListener() {// 去营业厅
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("nexturl", activity.getString(R.string.business_hall_url));
                                intent.setClass(activity, BrowserActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    currentDialog.setNeutralButton("我不认可", new ConfirmDialog2.ConfirmListener() {// 我不认可
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                AppropriatenessManager.getInstance().submitWithFlag("2");
                                callback.onProceed();
                            }
                        }
                    });
                    positiveText = "重新测评";
                    currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() { // 重新测评
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                AppropriatenessManager.getInstance().submitWithFlag("2");
                                TradeHelper.openRiskEvaluation(activity, 2);
                            }
                        }
                    });
                } else {
                    positiveText = "重新测评";
                    if (AppUtil.getBrokerId() == 8627) {
                        positiveText = "不确认";
                    }
                    if (AppUtil.getBrokerId() == 8662) {
                        negativeText = "认可";
                        positiveText = "不认可";
                    }
                    currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                if (AppUtil.getBrokerId() == 8627) {
                                    callback.onProceed();
                                } else {
                                    if (AppUtil.getBrokerId() != 8662) {
                                        AppropriatenessManager.getInstance().submitWithFlag("2");
                                    }
                                    TradeHelper.openRiskEvaluation(activity, 2);
                                }
                            }
                        }
                    });
                    currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                AppropriatenessManager.getInstance().submitWithFlag("1");
                                callback.onProceed();
                            }
                        }
                    });
                }
            } else {
                positiveText = "拒绝";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            AppropriatenessManager.getInstance().submitWithFlag("2");
                            callback.onProceed();
                        }
                    }
                });
                currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            AppropriatenessManager.getInstance().submitWithFlag("1");
                            callback.onProceed();
                        }
                    }
                });
            }
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.show(activity);
        } else if (type.equals("8")) {
            String[] data = content.split("\\" + "\u0002", -1);
            if (data.length > 2 && data[2].trim().equals("1")) {
                showJumpDialog(activity, content, seconds, true);
            } else {
                showJumpDialog(activity, content, seconds, false);
            }
        } else if (type.equals("9")) {
            String[] data = content.split("\\" + "\u0002", -1);
            currentDialog = new ConfirmDialog2();
            currentDialog.message = data[0];
            currentDialog.setTitle("信息提示");
            if (data.length > 1 && data[1].equals("8") && AppUtil.getBrokerId() == 8631) {
                positiveText = "前往签署";
                negativeText = "不签署";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            if (data.length == 5) {
                                AppropriatenessManager.getInstance().showTipDialog(activity, Functions.nonNull(data[1]), Functions.nonNull(data[2]), Functions.nonNull(data[3]), Functions.nonNull(data[4]));
                            } else {
                                //若不足四条，不足的以空字符串补上
                                String array[] = {"", "", "", ""};
                                System.arraycopy(data, 1, array, 0, data.length - 1);
                                AppropriatenessManager.getInstance().showTipDialog(activity, Functions.nonNull(array[0]), Functions.nonNull(array[1]), Functions.nonNull(array[2]), Functions.nonNull(array[3]));
                            }
                            callback.onProceed();
                        }
                    }
                });
                currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            callback.onProceed();
                        }
                    }
                });
            } else {
                positiveText = "确定";
                negativeText = "取消";
                if (AppUtil.getBrokerId() == 8682) {
                    positiveText = "确认";
                }
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            if (data.length == 5) {
                                AppropriatenessManager.getInstance().submitInfo(Functions.nonNull(data[1]), Functions.nonNull(data[2]), Functions.nonNull(data[3]), Functions.nonNull(data[4]), null);
                                callback.onProceed();
                            } else {
                                //若不足四条，不足的以空字符串补上
                                String array[] = {"", "", "", ""};
                                System.arraycopy(data, 1, array, 0, data.length - 1);
                                AppropriatenessManager.getInstance().submitInfo(Functions.nonNull(array[0]), Functions.nonNull(array[1]), Functions.nonNull(array[2]), Functions.nonNull(array[3]), null);
                                callback.onProceed();
                            }
                        }
                    }
                });
                if (!(AppUtil.getBrokerId() == 8665 || AppUtil.getBrokerId() == 8682)) {
                    currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            if (countdownMillis >= 0 && seconds > 0) {
                                currentDialog.keepOpen();
                            } else {
                                busy = false;
                                callback.onProceed();
                            }
                        }
                    });
                }
            }
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.show(activity);
        } else if (type.equals("10")) {
            if (AppUtil.getBrokerId() == 8634) {
                currentDialog = new ConfirmDialog2();
                currentDialog.message = content;
                currentDialog.setPositiveButton("现在就去", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        TradeHelper.openAccountPage(activity);
                    }
                });
                currentDialog.setNegativeButton("以后再说", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        callback.onProceed();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            } else {// 自主回访
                currentDialog = new ConfirmDialog2();
                currentDialog.setTitle("新开户自主回访");
                currentDialog.message = content;
                currentDialog.setPositiveButton("办理", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        TradeHelper.openRiskEvaluation(activity, 8);
                    }
                });
                currentDialog.setNegativeButton("取消", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        TradeHelper.clearSession();
                        TradeManager.getInstance().resetAll();
                        TradeHelper.logout(activity);
                        if (TradeNoticeHandler.this.fragment instanceof TradeMenuGpNew) {
                            TradeMenuGpNew frag = (TradeMenuGpNew) TradeNoticeHandler.this.fragment;
                            if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                                frag.activeDialog.dismiss();
                            }
                        } else if (TradeNoticeHandler.this.fragment instanceof MarginMenuMainFragmentNew) {
                            MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) TradeNoticeHandler.this.fragment;
                            if (frag2.dialog != null && frag2.dialog.isVisible()) {
                                frag2.dialog.dismiss();
                            }
                        }
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            }
        } else if (type.equals("11")) {// 电话号码拨打
            String[] data = content.split("\\" + "\u0002", -1);
            String message = data.length > 1 ? data[0] : "";
            final String phoneNo = data.length > 2 ? data[1] : "";

            currentDialog = new ConfirmDialog2();
            currentDialog.setTitle("温馨提示");
            currentDialog.message = message;
            currentDialog.setPositiveButton("拨打", new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    busy = false;
                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNo));
                    activity.startActivity(phoneIntent);
                }
            });
            currentDialog.setNegativeButton("取消", new ConfirmDialog2.ConfirmListener() {
                public final void onListener() {
                    busy = false;
                }
            });
            currentDialog.setCancelable(false);
            currentDialog.show(activity);
        } else if (type.equals("12")) {
            String[] data = content.split("\\" + "\u0002", -1);
            String message = "";
            String url = "";
            boolean noticeb = false;
            if (data.length > 1) {
                message = data[0];
            }
            if (data.length > 2) {
                url = data[1];
            }
            if (data.length > 3) {
                noticeb = data[2].equals("1");
            }
            if (AppUtil.getBrokerId() == 8678) {
                noticeb = true;
            }
            showBrowserDialog(fragment, message, url, noticeb);
        } else if (type.equals("13")) {
            if (AppUtil.getBrokerId() == 8628 && checkAndRecordNotice()) {
                currentDialog = new ConfirmDialog2();
                currentDialog.setTitle("提示");
                currentDialog.message = content;
                currentDialog.setPositiveButton("立即完善", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        TradeHelper.startTrade(activity, 1, null, null, 33);
                        busy = false;
                    }
                });
                currentDialog.setNegativeButton("知道了", new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        callback.onProceed();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            } else {
                busy = false;
                callback.onProceed();
            }
        } else {
            busy = false;
            callback.onProceed();
        }
    }

    /** 主动登录通知 */
    public final void showLoginNotice(final Activity activity, final int i, final BaseFragment fragment) {
        String loginInfo = TradeLoginInfoScreen.lastError;
        this.fragment = fragment;
        if (TextUtils.isEmpty(loginInfo)) {
            showNoticeItem(activity, i, fragment);
        } else {
            TradeLoginInfoScreen.lastError = null;
            final String[] loginItems = loginInfo.split("\\" + "\u0002", -1);
            String status = "", content = "", url = "", title = "";
            if (loginItems.length > 0) {
                status = loginItems[0];
            }
            if (loginItems.length > 1) {
                content = loginItems[1];
            }
            if (loginItems.length > 2) {
                url = loginItems[2];
            }
            if (loginItems.length > 3) {
                title = loginItems[3];
            }
            if (status.equals("1")) {//公告
                if (AppUtil.getBrokerId() == 8627) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String today = sdf.format(new Date());
                    SharedPreferences isTodayTimePreferences = activity.getSharedPreferences("isToday", Context.MODE_PRIVATE);
                    String time = isTodayTimePreferences.getString("Time", "");
                    boolean showAnnounce = false;
                    if (!TextUtils.isEmpty(time)) {
                        String[] array = time.split(",");
                        String date = array[0];
                        String str = "";
                        if (array.length >= 2) {
                            str = array[1];
                        }
                        if (date.equals(today) && str.equals(url)) {
                            showAnnounce = false;
                        } else {
                            showAnnounce = true;
                        }
                    } else {
                        showAnnounce = true;
                    }
                    if (showAnnounce) {
                        Intent intent = new Intent(activity, TodayTipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", url);
                        bundle.putString("names", "公告");
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 0);
                    } else {
                        showNoticeItem(activity, i, fragment);
                    }
                } else {
                    busy = true;
                    LayoutInflater factory = activity.getLayoutInflater();
                    final LinearLayout layout = (LinearLayout) factory.inflate(R.layout.dialog_webview, null);
                    MyWebVeiw mWebView = (MyWebVeiw) layout.findViewById(R.id.webview);
                    mWebView.loadUrl(url);

                    currentDialog = new ConfirmDialog2();
                    currentDialog.contentView = layout;
                    currentDialog.setTitle(title);
                    positiveText = "确定";
                    currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            busy = false;
                            showNoticeItem(activity, i, fragment);
                        }
                    });
                    currentDialog.setCancelable(false);
                    currentDialog.show(activity);
                }
            } else if (status.equals("2")) {//没有跳转的普通信息提示
                busy = true;
                String message = content;

                currentDialog = new ConfirmDialog2();
                currentDialog.message = message;
                currentDialog.setTitle(title);
                positiveText = "确定";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        showNoticeItem(activity, i, fragment);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            } else if (status.equals("3")) {//有跳转的提示
                String message = content;

                busy = true;
                final String url1 = url;
                currentDialog = new ConfirmDialog2();
                currentDialog.message = message;
                currentDialog.setTitle(title);
                positiveText = "跳转";
                negativeText = "取消";
                currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        if (TextUtils.isEmpty(url1)) {
                            Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
                            busy = false;
                            currentDialog.keepOpen();
                        } else {
                            busy = false;
                            pendingFlag = true;
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", url1);
                            bundle.putString("names", AppUtil.getPageName());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });
                currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        busy = false;
                        showNoticeItem(activity, i, fragment);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show(activity);
            } else {
                showNoticeItem(activity, i, fragment);
            }
        }
    }

    /** 开始倒计时 */
    private void startCountdown(int seconds) {
        countdownMillis = seconds * 1000;
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                public final void run() {
                    if (countdownMillis >= 0) {
                        countdownHandler.sendEmptyMessage(countdownMillis / 1000);
                        countdownHandler.postDelayed(this, countdownInterval);
                        countdownMillis -= countdownInterval;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }
        countdownHandler.postDelayed(countdownTask, 0);
    }

    public final void stopCountdown() {
        countdownHandler.removeCallbacks(countdownTask);
    }

    private final class CountdownHandler extends Handler {
        ConfirmDialog2 dialog = null;

        public CountdownHandler(ConfirmDialog2 confirmDialog) {
            this.dialog = confirmDialog;
        }

        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((this.dialog == null) || (this.dialog.isHidden())) {
                return;
            }
            int nSecond = msg.what;
            if (nSecond > 0) {
                this.dialog.setPositiveText(positiveText + "（" + nSecond + "）");
                this.dialog.setTitleColor(dialog.getResources().getColor(R.color.dialog_gray));
                this.dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_gray));
            } else {
                this.dialog.setPositiveText(positiveText);
                this.dialog.setTitleColor(dialog.getResources().getColor(R.color.dialog_blue));
                this.dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_blue));
                stopCountdown();
            }
        }
    }

    // ========== 内部状态 ==========
    Hashtable<String, String> unsignedData;
    Hashtable<String, String> signedData;
    int countdownMillis;
    private int countdownInterval = 1000;
    private Runnable countdownTask;
    private CountdownHandler countdownHandler;
    private String positiveText;
    private String negativeText;
    private String pendingAction = null;

    /** 解析各通知项的倒计时秒数 */
    public static void loadNoticeData(final String json, final boolean isRi) {
        jsonData = json;

        if (TradeLoginInfoScreen.hasRows()) {
            new Thread() {
                public final void run() {
                    itemValues = new String[TradeLoginInfoScreen.loginInfoRows.length];
                    if (!TextUtils.isEmpty(jsonData)) {
                        try {
                            JSONObject job = new JSONObject(jsonData);
                            job = job.getJSONObject("data");
                            JSONArray array = job.getJSONArray("11100");
                            if (isRi) {
                                if (array.length() >= TradeLoginInfoScreen.loginInfoRows.length) {
                                    itemValues = new String[array.length() + 1];
                                }
                            } else {
                                if (array.length() > TradeLoginInfoScreen.loginInfoRows.length) {
                                    itemValues = new String[array.length()];
                                }
                            }
                            JSONObject item;
                            if (isRi) {
                                itemValues[0] = "0";
                                for (int i = 0; i < array.length(); i++) {
                                    item = array.getJSONObject(i);
                                    if (item.has("null")) {
                                        itemValues[i + 1] = "0";
                                    } else if (item.has("second")) {
                                        itemValues[i + 1] = item.getString("second");
                                    }
                                }
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    item = array.getJSONObject(i);
                                    if (item.has("null")) {
                                        itemValues[i] = "0";
                                    } else if (item.has("second")) {
                                        itemValues[i] = item.getString("second");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Functions.logError();
                        }
                    }
                }
            }.start();
        }
    }

    private void showOkDialog(final Activity activity, String message, final int seconds, final ActionCallback action) {
        currentDialog = new ConfirmDialog2();
        currentDialog.message = message;
        currentDialog.setTitle("信息提示");
        positiveText = "确定";
        currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    currentDialog.keepOpen(); // 装倒计时的对话框不免点击
                } else {
                    busy = false;
                    if (action != null) {
                        action.onAction();
                    } else if (callback != null) {
                        callback.onProceed();
                    }
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            startCountdown(seconds);
        }
        currentDialog.setCancelable(false);
        currentDialog.show(activity);
    }

    private void showTwoButtonDialog(final Activity activity, String message, final int seconds, String positive, final ActionCallback action) {
        currentDialog = new ConfirmDialog2();
        currentDialog.message = message;
        currentDialog.setTitle("信息提示");
        this.positiveText = positive;
        negativeText = "取消";
        currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    currentDialog.keepOpen(); // 装倒计时的对话框不免点击
                } else {
                    busy = false;
                    if (action != null) {
                        action.onAction();
                    }
                }
            }
        });
        currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    currentDialog.keepOpen(); // 装倒计时的对话框不免点击
                } else {
                    busy = false;
                    callback.onProceed();
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            startCountdown(seconds);
        }
        currentDialog.setCancelable(false);
        currentDialog.show(activity);
    }

    private void showJumpDialog(final Activity activity, String packedNotice, final int seconds, final boolean isLogout) {
        final String[] data = packedNotice.split("\\" + "\u0002", -1);

        currentDialog = new ConfirmDialog2();
        currentDialog.message = data[0];
        currentDialog.setTitle("信息提示");
        positiveText = "跳转";
        negativeText = "取消";
        currentDialog.setPositiveButton(positiveText, new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    currentDialog.keepOpen(); // 装倒计时的对话框不免点击
                } else {
                    if (TextUtils.isEmpty(data[1])) {
                        Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
                        busy = false;
                        if (isLogout) {
                            TradeHelper.clearSession();
                            TradeManager.getInstance().resetAll();
                            TradeHelper.logout(activity);
                            if (fragment instanceof TradeMenuGpNew) {
                                TradeMenuGpNew frag = (TradeMenuGpNew) fragment;
                                if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                                    frag.activeDialog.dismiss();
                                }
                            } else if (fragment instanceof MarginMenuMainFragmentNew) {
                                MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) fragment;
                                if (frag2.dialog != null && frag2.dialog.isVisible()) {
                                    frag2.dialog.dismiss();
                                }
                            }
                        } else {
                            callback.onProceed();
                        }
                    } else {
                        busy = false;
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", data[1]);
                        bundle.putString("names", AppUtil.getPageName());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        currentDialog.setNegativeButton(negativeText, new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    currentDialog.keepOpen();
                } else {
                    busy = false;
                    if (isLogout) {
                        TradeHelper.clearSession();
                        TradeManager.getInstance().resetAll();
                        TradeHelper.logout(activity);
                        if (fragment instanceof TradeMenuGpNew) {
                            TradeMenuGpNew frag = (TradeMenuGpNew) fragment;
                            if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                                frag.activeDialog.dismiss();
                            }
                        } else if (fragment instanceof MarginMenuMainFragmentNew) {
                            MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) fragment;
                            if (frag2.dialog != null && frag2.dialog.isVisible()) {
                                frag2.dialog.dismiss();
                            }
                        }
                    } else {
                        callback.onProceed();
                    }
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            startCountdown(seconds);
        }
        currentDialog.setCancelable(false);
        currentDialog.show(activity);
    }

    /** 按账号记录已提示过的签名码，同一账号同一签名码只提示一次 */
    private static boolean checkAndRecordNotice() {
        boolean result = true;
        boolean recorded = false;
        String code = TradeHelper.getDate(0);
        String newRecord = TradeConstants.accountPrefix + ":" + TradeHelper.userKey + ":" + code;
        if (AppConfig.noticeRecords == null) {
            AppConfig.noticeRecords = new String();
        } else {
            String[] arrays = AppConfig.noticeRecords.split(",");
            if (arrays != null && arrays.length > 0) {
                result = true;
                for (int i = 0; i < arrays.length; i++) {
                    String temp = arrays[i];
                    String[] array = temp.split(":");
                    if (array != null && array.length == 3) {
                        if (array[0].equals(TradeConstants.accountPrefix) && array[1].equals(TradeHelper.userKey + "")) {
                            if (array[2].equals(code)) {
                                result = false;
                            } else {
                                AppConfig.noticeRecords = AppConfig.noticeRecords.replace(temp, newRecord);
                                AppConfig.getInstance().save(55);
                            }
                            recorded = true;
                        }
                    }
                }
            }
        }
        if (!recorded) {
            AppConfig.noticeRecords += newRecord + ",";
            AppConfig.getInstance().save(55);
        }
        return result;
    }

    BaseFragment fragment;

    private void showBrowserDialog(BaseFragment fragment2, final String noticeText, final String url, final boolean type) {
        this.fragment = fragment2;

        currentDialog = new ConfirmDialog2();
        currentDialog.setTitle("信息提示");
        currentDialog.message = noticeText;
        currentDialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", url);
                bundle.putString("names", noticeText);
                bundle.putInt("type", 100);
                intent.putExtras(bundle);
                fragment.startActivityForResult(intent, 2);
                busy = false;
            }
        });
        currentDialog.setNegativeButton("取消", new ConfirmDialog2.ConfirmListener() {
            public final void onListener() {
                busy = false;
                if (type) {
                    TradeHelper.clearSession();
                    TradeManager.getInstance().resetAll();
                    TradeHelper.logout(fragment.getActivity());
                    if (fragment instanceof TradeMenuGpNew) {
                        TradeMenuGpNew frag = (TradeMenuGpNew) fragment;
                        if (frag.activeDialog != null && frag.activeDialog.isVisible()) {
                            frag.activeDialog.dismiss();
                        }
                    } else if (fragment instanceof MarginMenuMainFragmentNew) {
                        MarginMenuMainFragmentNew frag2 = (MarginMenuMainFragmentNew) fragment;
                        if (frag2.dialog != null && frag2.dialog.isVisible()) {
                            frag2.dialog.dismiss();
                        }
                    }
                } else {
                    callback.onProceed();
                }
            }
        });
        currentDialog.setCancelable(false);
        currentDialog.show(fragment2.getActivity());
    }

    final void queryRiskStatus() {
        String str = Functions.nonNull(AppropriatenessMenu.riskLevel);
        TradeResult reqText = TradeHelper.newRequest("12362")
                .put("1322", str);
        PacketData[] pkgs = new PacketData[]{
                new PacketData(reqText.build())
        };
        queryRequest = new RequestPacket(pkgs);
        queryRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(queryRequest);
    }

    public final void sendSignRequest(String tag, int type) {
        TradeResult tradeResult = TradeHelper.newRequest("12376")
                .put("1026", type);
        PacketData[] pkgs = new PacketData[]{
                new PacketData(tradeResult.build())
        };
        signRequest = new RequestPacket(pkgs);
        signRequest.setListener(this);
        signRequest.setTag(tag);
        NetworkManager.getInstance().sendRequest(signRequest);
    }

    public final void sendStatusRequest() {
        TradeResult tradeResult = TradeHelper.newRequest("22036")
                .put("1026", 0);
        PacketData[] pkgs = new PacketData[]{
                new PacketData(tradeResult.build())
        };
        statusRequest = new RequestPacket(pkgs);
        statusRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(statusRequest);
    }

    public final void handleResponse(Request request, Response response) {
        PacketData data = ((ResponsePacket2) response).packetData;
        Activity activity = AppState.getInstance().currentActivity;
        if (PacketData.isValid(data, activity)) {
            TradeResult resultData = TradeResult.parse(data.data);
            if (request == queryRequest) {
                if (!resultData.isSuccess()) {
                    String msg = resultData.getString("21009");
                    reportMessage(msg);
                }
                if (resultData.getRowCount() != 0) {
                    String tag = resultData.getString(0, "1208");
                    reportMessage(tag);
                }
            } else if (request == signRequest) {
                if (!resultData.isSuccess()) {
                    String msg = resultData.getString("21009");
                    reportMessage(msg);
                } else if (resultData.getRowCount() != 0) {
                    String tag = (String) request.getTag();
                    int count = resultData.getRowCount();
                    if (tag.equals("1")) {
                        if (count > 0) {
                            Hashtable[] rows = resultData.rows;
                            if (rows != null && rows.length > 0) {
                                signedData = rows[0];
                            }
                        }
                        int status = resultData.getInt(0, "1863");
                        String protocolNo = resultData.getString(0, "1864");
                        String allowSign = resultData.getString(0, "1865");
                        if (status == 0) {
                            handleSignData(signedData);
                        }
                    } else if (tag.equals("0")) {
                        if (count > 0) {
                            Hashtable[] rows = resultData.rows;
                            if (rows != null && rows.length > 0) {
                                unsignedData = rows[0];
                            }
                        }
                        int status = resultData.getInt(0, "1863");
                        String protocolNo = resultData.getString(0, "1864");
                        String allowSign = resultData.getString(0, "1865");
                        if (status == 0) {
                            String content = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约约定书》！";
                            if (!TextUtils.isEmpty(allowSign)) {
                                content = allowSign;
                            }
                            if (fragment != null) {
                                currentDialog = new ConfirmDialog2();
                                currentDialog.setTitle("提示");
                                currentDialog.message = content;
                                currentDialog.setPositiveButton("马上签署", new ConfirmDialog2.ConfirmListener() {
                                    public final void onListener() {
                                        if (tag.equals("8")) {
                                            handleSignData(signedData);
                                        } else if (tag.equals("0")) {
                                            handleSignData(unsignedData);
                                        }
                                    }
                                });
                                currentDialog.setNegativeButton("稍后签署", new ConfirmDialog2.ConfirmListener() {
                                    public final void onListener() {
                                        if (callback != null) {
                                            callback.onProceed();
                                        }
                                    }
                                });
                                currentDialog.setCancelable(false);
                                currentDialog.show(fragment.getActivity());
                            }
                        } else if (status == 1) {
                            sendSignRequest("1", 8);
                        }
                    }
                }
            } else if (request == statusRequest) {
                if (!resultData.isSuccess()) {
                    callback.onProceed();
                } else if (resultData.getRowCount() == 0) {
                    callback.onProceed();
                } else {
                    String message = resultData.getString(0, "1083");
                    String url = resultData.getString(0, "6227");
                    showBrowserDialog(fragment, message, url, true);
                }
            }
        }
    }

    /** 处理签署数据 */
    private void handleSignData(Hashtable<String, String> data) {
        String sign = Functions.nonNull(data.get("1863"));
        if (sign.equals("1")) {
            reportMessage("\t\t已签署");
        } else {
            String canSignForeign = Functions.nonNull(data.get("1871"));
            if (canSignForeign.equals("0")) {
                reportMessage("不允许签约");
            } else {
                String accountType = Functions.nonNull(data.get("1021"));
                String marker = Functions.nonNull(data.get("1862"));
                String accountName = Functions.nonNull(data.get("1043"));
                String signMode = Functions.nonNull(data.get("1819"));
                String fundCode = Functions.nonNull(data.get("1090"));
                String companyCode = Functions.nonNull(data.get("1115"));
                String referenceNo = Functions.nonNull(data.get("1864"));
                String promptMsg = Functions.nonNull(data.get("1865"));
                String password = Functions.nonNull(data.get("1866"));
                String infoName = Functions.nonNull(data.get("1867"));
                String infoContent = Functions.nonNull(data.get("1800"));
                String onsaleNum = Functions.nonNull(data.get("6007"));
                String openFund = Functions.nonNull(data.get("6008"));

                // 进入电子签约页面
                Bundle signData = new Bundle();
                signData.putInt("id_Mark", 12376);
                signData.putString("id_fundcode", fundCode);
                signData.putString("id_fundcompany", companyCode);
                signData.putString("id_document", infoName);
                signData.putString("id_callARG", infoContent);
                signData.putString("id_protocol", referenceNo);
                signData.putString("id_prompttext", promptMsg);
                signData.putString("id_signtype", signMode);
                signData.putString("id_accounttype", accountType);
                signData.putString("id_limits", onsaleNum);
                signData.putString("id_captial", openFund);

                Intent intent;
                if (fragment != null) {
                    intent = new Intent(fragment.getActivity(), CashBaoElectronSign.class);
                    intent.putExtras(signData);
                    fragment.startActivityForResult(intent, 0);
                }
            }
        }
    }

    public final void retrySign() {
        sendSignRequest("1", 8);
    }

    private void reportMessage(String msg) {
        callback.onMessage(msg);
    }

    public final void netException(Request request, Exception ex) {
        callback.onProceed();
    }

    public final void handleTimeout(Request request) {
        callback.onProceed();
    }

    /** 实现SmsCodeVerifier.Callback接口 */
    public final void onSuccess() {
        busy = false;
        if (!TextUtils.isEmpty(pendingAction)) {
            if (pendingAction.equals("3")) {
                queryRiskStatus();
            } else if (pendingAction.equals("7")) {
                AppropriatenessManager.getInstance().submitWithFlag("1");
            }
        }
        pendingAction = null;
        callback.onProceed();
    }

    public final void onError(String msg) {
        pendingAction = null;
        busy = false;
        callback.onProceed();
    }

    /** 清理资源 */
    public final void dismissDialog() {
        if (busy) {
            busy = false;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
    }

    /** 显示加载动画 */
    public static void showLoading(Activity activity) {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /** 隐藏加载动画 */
    public static void hideLoading(Activity activity) {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
            dialog.setCancelable(true);
            dialog.dismiss();
        }
    }

    /** 按钮动作回调 */
    public interface ActionCallback {
        void onAction();
    }
}
