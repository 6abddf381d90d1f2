/*
 * Lets the user request a new financing (融资), securities-lending (融券) or total (总) credit limit.
 * onCreateView binds the form, then picks labels and visible rows from the entrust type and the
 * broker id. It also wires the submit button to validation, a confirmation dialog and the 12420
 * request. onVisible, and every reply to a submit, call queryLimits, which sends either the 12326
 * or the 12352 query. handleResponse matches each reply to the stored request packet and fills the
 * form and the limit strings that later button presses validate against.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.util.NumberUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class MarginCreditChangeEntrust
  extends TradeTabViewBaseFragment
{
  EditText changeEdit;
  private TextView changeLabel;
  private TextView currentAmountLabel;
  EditText currentAmountEdit;
  private TableRow currentAmountRow;
  EditText ksqAmountEdit;
  private TextView ksqLabel;
  private TableRow ksqRow;
  /**
   * Upper bound checked only for type 0 under broker 8626; set only from the 12352 reply, so while
   * it is null that check is skipped.
   */
  String maxLimit;
  /**
   * Only 0, 1 and 3 are handled by the switches below; it comes from the "type" argument and stays
   * 0 when there are no arguments.
   */
  int entrustType;
  /**
   * Lower bound shared by the type 3 and the broker 8626 type 0 checks; like upperLimit, it is set
   * only from the 12352 reply.
   */
  String lowerLimit;
  /**
   * The three packets are kept so that handleResponse can tell replies apart by identity; each
   * send replaces its field, so a reply to an older packet of the same kind matches nothing.
   */
  private RequestPacket fundQueryRequest = null;
  private RequestPacket creditQueryRequest = null;
  RequestPacket submitRequest = null;
  EditText ptzhEdit;
  private TextView ptzhzcLabel;
  private TableRow ptzhzcRow;
  private Button submitButton;
  EditText usedAmountEdit;
  private TextView usedAmountLabel;
  private TableRow usedAmountRow;
  String upperLimit;
  EditText xyzhEdit;
  private TextView xyzhzcLabel;
  private TableRow xyzhzcRow;
  /**
   * Read from the activity's "sdxjym" extra and added to the submit request only when it is
   * non-null.
   */
  String sessionToken;
  /**
   * Spliced into the three row labels and into the confirmation message.
   */
  String typeLabel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Bundle arguments = getArguments();
    if (arguments != null)
      this.entrustType = arguments.getInt("type", 0);
    View view = inflater.inflate(R.layout.margin_credit_change_entrust, null);
    this.ptzhzcLabel = ((TextView)view.findViewById(R.id.tv_ptzhzc));
    this.ptzhEdit = ((EditText)view.findViewById(R.id.et_ptzhzc));
    this.ptzhzcRow = ((TableRow)view.findViewById(R.id.tr_ptzhzc));
    this.xyzhzcLabel = ((TextView)view.findViewById(R.id.tv_xyzhzc));
    this.xyzhEdit = ((EditText)view.findViewById(R.id.et_xyzhzc));
    this.xyzhzcRow = ((TableRow)view.findViewById(R.id.tr_xyzhzc));
    this.currentAmountLabel = ((TextView)view.findViewById(R.id.tv_dqed));
    this.currentAmountEdit = ((EditText)view.findViewById(R.id.et_dqed));
    this.currentAmountRow = ((TableRow)view.findViewById(R.id.tr_dqed));
    this.usedAmountEdit = ((EditText)view.findViewById(R.id.et_yyed));
    this.usedAmountLabel = ((TextView)view.findViewById(R.id.tv_yyed));
    this.usedAmountRow = ((TableRow)view.findViewById(R.id.tr_yyed));
    this.ksqRow = ((TableRow)view.findViewById(R.id.tr_ksqedsx));
    this.ksqAmountEdit = ((EditText)view.findViewById(R.id.et_ksqedsx));
    this.ksqLabel = ((TextView)view.findViewById(R.id.tv_ksqedsx));
    this.changeEdit = ((EditText)view.findViewById(R.id.et_edbg));
    this.changeLabel = ((TextView)view.findViewById(R.id.tv_edbg));
    this.submitButton = ((Button)view.findViewById(R.id.btn));
    Bundle extras = getActivity().getIntent().getExtras();
    if (extras != null)
      this.sessionToken = extras.getString("sdxjym");
    // There is no case 2, so type 2 and any other value leave the label unset.
    switch (this.entrustType)
    {
    default:
      break;
    case 0:
      this.typeLabel = "融资";
      break;
    case 1:
      this.typeLabel = "融券";
      break;
    case 3:
      this.typeLabel = "总";
    }
    this.currentAmountLabel.setText(new StringBuilder().append("当前").append(this.typeLabel).append("额度").toString());
    this.usedAmountLabel.setText(new StringBuilder().append("已用").append(this.typeLabel).append("额度").toString());
    this.changeLabel.setText(new StringBuilder().append(this.typeLabel).append("额度变更").toString());
    // Type 3 is tested first, so the broker branches below only shape the form for types 0 and 1.
    // The 8626 branch is reached only for brokers outside the preceding set.
    if (this.entrustType == 3)
    {
      this.xyzhzcRow.setVisibility(View.VISIBLE);
      if (AppUtil.getBrokerId() == 8626)
        this.ksqLabel.setText("申请额度上限");
      else
        this.ksqLabel.setText("申请总额度上限");
      this.usedAmountRow.setVisibility(View.GONE);
    }
    else if ((AppUtil.getBrokerId() == 8661) || (AppUtil.getBrokerId() == 8621) || (AppUtil.getBrokerId() == 8662) || (AppUtil.getBrokerId() == 8651))
    {
      this.ksqRow.setVisibility(View.VISIBLE);
    }
    else if ((AppUtil.getBrokerId() == 8626) && (this.entrustType == 0))
    {
      this.xyzhzcRow.setVisibility(View.VISIBLE);
      this.ksqLabel.setText("申请额度上限");
      this.ksqRow.setVisibility(View.VISIBLE);
      this.usedAmountRow.setVisibility(View.GONE);
    }
    else
    {
      this.ksqRow.setVisibility(View.GONE);
    }
    // An empty change field stops here. Otherwise the type- or broker-specific checks run, and
    // only the dialog's positive button sends anything.
    this.submitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clickedView)
      {
        if (MarginCreditChangeEntrust.this.changeEdit.getText().toString().length() == 0)
        {
          promptTrade("请输入变更后新额度！");
          return;
        }
        if (3 == MarginCreditChangeEntrust.this.entrustType)
        {
          String newAmount = MarginCreditChangeEntrust.this.changeEdit.getText().toString();
          // Each bound applies only when both it and the new amount parse above zero. Example:
          // with upperLimit "500000", an entry of "600000" gives a difference of 100000 > 0 and is
          // rejected.
          if ((MarginCreditChangeEntrust.this.upperLimit != null) && (NumberUtils.parseDouble(MarginCreditChangeEntrust.this.upperLimit) > 0.0F) && (NumberUtils.parseDouble(newAmount) > 0.0F) && (Functions.subtract(newAmount, MarginCreditChangeEntrust.this.upperLimit).floatValue() > 0.0F))
          {
            promptTrade("申请额度超过额度调整上限！");
            return;
          }
          // Mirror of the upper check: with lowerLimit "100000", an entry of "50000" gives 100000
          // − 50000 = 50000 > 0 and is rejected.
          if ((MarginCreditChangeEntrust.this.lowerLimit != null) && (NumberUtils.parseDouble(MarginCreditChangeEntrust.this.lowerLimit) > 0.0F) && (NumberUtils.parseDouble(newAmount) > 0.0F) && (Functions.subtract(MarginCreditChangeEntrust.this.lowerLimit, newAmount).floatValue() > 0.0F))
          {
            promptTrade("申请额度低于额度调整下限！");
            return;
          }
          // The amount has to be a whole multiple of ten thousand
          if (NumberUtils.parseDouble(newAmount) % 10000.0F > 0.0F)
          {
            promptTrade("申请额度必须为万的整数倍！");
            return;
          }
        }
        else if (AppUtil.getBrokerId() == 8651)
        {
          // Broker 8651 compares only against the value shown in the ksq field, and only when that
          // field is non-blank; no lower bound or rounding rule is applied.
          if (MarginCreditChangeEntrust.this.ksqAmountEdit.getText().toString().trim().length() > 0)
          {
            double requestedAmount = NumberUtils.parseDouble(MarginCreditChangeEntrust.this.changeEdit.getText().toString());
            double allowedAmount = NumberUtils.parseDouble(MarginCreditChangeEntrust.this.ksqAmountEdit.getText().toString().trim());
            if (requestedAmount > allowedAmount)
            {
              promptTrade("申请额度超过额度调整上限！");
              return;
            }
          }
        }
        else if ((AppUtil.getBrokerId() == 8626) && (MarginCreditChangeEntrust.this.entrustType == 0))
        {
          // Same three checks as type 3, but the upper bound is maxLimit from the type 0 part of
          // the 12352 reply.
          String newAmount = MarginCreditChangeEntrust.this.changeEdit.getText().toString();
          if ((MarginCreditChangeEntrust.this.maxLimit != null) && (NumberUtils.parseDouble(MarginCreditChangeEntrust.this.maxLimit) > 0.0F) && (NumberUtils.parseDouble(newAmount) > 0.0F) && (Functions.subtract(newAmount, MarginCreditChangeEntrust.this.maxLimit).floatValue() > 0.0F))
          {
            promptTrade("申请额度超过额度调整上限！");
            return;
          }
          if ((MarginCreditChangeEntrust.this.lowerLimit != null) && (NumberUtils.parseDouble(MarginCreditChangeEntrust.this.lowerLimit) > 0.0F) && (NumberUtils.parseDouble(newAmount) > 0.0F) && (Functions.subtract(MarginCreditChangeEntrust.this.lowerLimit, newAmount).floatValue() > 0.0F))
          {
            promptTrade("申请额度低于额度调整下限！");
            return;
          }
          // Example: 25000 % 10000 leaves 5000, so the entry is refused; 30000 leaves 0 and
          // passes.
          if (NumberUtils.parseDouble(newAmount) % 10000.0F > 0.0F)
          {
            promptTrade("申请额度必须为万的整数倍！");
            return;
          }
        }
        // Current amount is taken from the form as displayed, so it reflects the last query reply.
        String currentText = "当前" + MarginCreditChangeEntrust.this.typeLabel + "额度:" + MarginCreditChangeEntrust.this.currentAmountEdit.getText().toString() + "\n";
        String changedText = "变更后新额度:" + MarginCreditChangeEntrust.this.changeEdit.getText().toString() + "\n";
        ConfirmDialog2 confirmDialog = new ConfirmDialog2();
        confirmDialog.setTitle("授信变更");
        confirmDialog.message = (currentText + changedText);
        confirmDialog.setPositiveButton("申请", new ConfirmDialog2.ConfirmListener()
        {
          @Override
          public final void onListener()
          {
            String token = MarginCreditChangeEntrust.this.sessionToken;
            String financingAmount = "";
            String securitiesAmount = "";
            String totalAmount = "";
            int changeType;
            // The new amount goes into only the slot matching the type; the other slots are sent
            // as empty strings. changeType is 1, 2 or 3 accordingly.
            switch (MarginCreditChangeEntrust.this.entrustType)
            {
            case 0:
              financingAmount = MarginCreditChangeEntrust.this.changeEdit.getText().toString();
              // For broker 8662 a financing change is also sent as the total amount.
              if (AppUtil.getBrokerId() == 8662)
                totalAmount = financingAmount;
              changeType = 1;
              break;
            case 1:
              securitiesAmount = MarginCreditChangeEntrust.this.changeEdit.getText().toString();
              changeType = 2;
              break;
            case 3:
              totalAmount = MarginCreditChangeEntrust.this.changeEdit.getText().toString();
              changeType = 3;
              break;
            default:
              changeType = 1;
              break;
            }
            TradeResult requestData = TradeHelper.newRequest("12420").put("1026", changeType).put("1475", financingAmount).put("1485", securitiesAmount).put("1876", totalAmount);
            if (token != null)
              requestData.put("6225", token);
            MarginCreditChangeEntrust.this.submitRequest = new RequestPacket(new PacketData[] { new PacketData(requestData.build()) });
            MarginCreditChangeEntrust.this.submitRequest.setListener(MarginCreditChangeEntrust.this);
            MarginCreditChangeEntrust.this.sendRequest(MarginCreditChangeEntrust.this.submitRequest, true);
            // Fields are cleared as soon as the request is sent, before any reply. The submit
            // reply calls queryLimits, which refills them.
            MarginCreditChangeEntrust.this.ptzhEdit.setText("");
            MarginCreditChangeEntrust.this.xyzhEdit.setText("");
            MarginCreditChangeEntrust.this.currentAmountEdit.setText("");
            MarginCreditChangeEntrust.this.usedAmountEdit.setText("");
            MarginCreditChangeEntrust.this.ksqAmountEdit.setText("");
            MarginCreditChangeEntrust.this.changeEdit.setText("");
          }
        });
        // Cancel does nothing, so the entered amount stays in the form.
        confirmDialog.setNegativeButton(MarginCreditChangeEntrust.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener()
        {
          @Override
          public final void onListener()
          {
          }
        });
        confirmDialog.show(MarginCreditChangeEntrust.this.getActivity());
      }
    });
    super.afterCreateView();
    return view;
  }

  @Override
  public void onVisible()
  {
    // Runs every time the tab becomes visible, so the displayed amounts and stored limits are
    // refreshed each time.
    queryLimits();
  }

  @Override
  public void handleResponse(Request request, Response response)
  {
    super.handleResponse(request, response);
    // The response is cast to ResponsePacket2 unchecked. A null packetData ends handling without a
    // prompt.
    PacketData packetData = ((ResponsePacket2)response).packetData;
    if (packetData != null)
    {
      TradeResult result = TradeResult.parse(packetData.data);
      // Requests are matched by reference, so only the packet most recently stored in each field
      // is recognised.
      if (request == this.fundQueryRequest)
      {
        if (!result.isSuccess())
        {
          promptTrade(result.getString("21009"));
          return;
        }
        // Case 1 falls out of the switch to the assignments below it. Type 0 fills its fields and
        // returns. Type 3 and any other type return without filling anything.
        switch (this.entrustType)
        {
        default:
          return;
        case 0:
          this.currentAmountEdit.setText(result.getString(0, "1475", ""));
          this.usedAmountEdit.setText(result.getString(0, "1542", ""));
          this.ksqAmountEdit.setText(result.getString(0, "1713", ""));
          return;
        case 1:
        }
        this.currentAmountEdit.setText(result.getString(0, "1485", ""));
        this.usedAmountEdit.setText(result.getString(0, "1543", ""));
        this.ksqAmountEdit.setText(result.getString(0, "1714", ""));
      }
      else if (request == this.creditQueryRequest)
      {
        if (!result.isSuccess())
        {
          promptTrade(result.getString("21009"));
          return;
        }
        // Same layout as above: case 1 drops to the lines after the switch, and types other than
        // 0, 1 and 3 fill nothing.
        switch (this.entrustType)
        {
        default:
          return;
        case 3:
          // The ptzhzc row is only ever made visible here; an empty value leaves the row as it
          // was.
          String ordinaryAssets = result.getString(0, "6237", "");
          if (ordinaryAssets.length() > 0)
          {
            this.ptzhzcRow.setVisibility(View.VISIBLE);
            this.ptzhEdit.setText(ordinaryAssets);
          }
          // Kept for the type 3 validation and also shown in the ksq field as the user's ceiling.
          this.upperLimit = result.getString(0, "6235", "");
          this.lowerLimit = result.getString(0, "6236", "");
          this.xyzhEdit.setText(result.getString(0, "1238", ""));
          this.currentAmountEdit.setText(result.getString(0, "1705", ""));
          this.ksqAmountEdit.setText(this.upperLimit);
          return;
        case 0:
          this.xyzhEdit.setText(result.getString(0, "1238", ""));
          this.lowerLimit = result.getString(0, "6236", "");
          this.currentAmountEdit.setText(result.getString(0, "1475", ""));
          this.usedAmountEdit.setText(result.getString(0, "1836", ""));
          // Stored for the broker 8626 check and displayed in the same ksq field.
          this.maxLimit = result.getString(0, "1476", "");
          this.ksqAmountEdit.setText(this.maxLimit);
          return;
        case 1:
        }
        this.currentAmountEdit.setText(result.getString(0, "1485", ""));
        this.usedAmountEdit.setText(result.getString(0, "1835", ""));
        this.ksqAmountEdit.setText(result.getString(0, "1486", ""));
      }
      else if (request == this.submitRequest)
      {
        if (!result.isSuccess())
        {
          promptTrade(result.getString("21009"));
        }
        else
        {
          // The entrust number is optional; without it the success prompt omits the number.
          String entrustNumber = result.getString(0, "1042");
          promptTrade(!TextUtils.isEmpty(entrustNumber) ? "　　委托请求提交成功。委托编号为：" + entrustNumber : "　　委托请求提交成功。", true);
        }
        // Limits are re-queried whether the submit succeeded or failed, so the form shows the
        // server's current values again.
        queryLimits();
      }
    }
  }

  // Some brokers report the limits through the 12326 query, the others through 12352
  private void queryLimits()
  {
    // Broker 8651 is not in this set, so it uses 12352 even though its ksq row is shown. The 12326
    // path never sets upperLimit, lowerLimit or maxLimit.
    if ((AppUtil.getBrokerId() == 8661) || (AppUtil.getBrokerId() == 8621) || (AppUtil.getBrokerId() == 8662))
    {
      TradeResult fundQuery = TradeHelper.newRequest("12326").put("1028", 0);
      this.fundQueryRequest = new RequestPacket(new PacketData[] { new PacketData(fundQuery.build()) });
      this.fundQueryRequest.setListener(this);
      sendRequest(this.fundQueryRequest, true);
      return;
    }
    TradeResult creditQuery = TradeHelper.newRequest("12352");
    this.creditQueryRequest = new RequestPacket(new PacketData[] { new PacketData(creditQuery.build()) });
    this.creditQueryRequest.setListener(this);
    sendRequest(this.creditQueryRequest, true);
  }
}
