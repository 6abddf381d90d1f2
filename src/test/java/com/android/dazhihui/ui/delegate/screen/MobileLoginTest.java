package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.dazhihui.R;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.TradeServer;

/** T1: the trade tab without a verified phone opens the phone login; the SMS password, then the key exchange. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    @Test
    public void registersPhoneAndExchangesKeys() throws Exception {
        TradeServer server = TradeStub.start();
        AppConfig.mobileLoginData = null;
        TradeHelper.clearLoginState();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        main.switchTab(MainContainer.TAB_TRADE, null, 0);
        TradeStub.await("trade tab", () -> main.getMainContainer().getTabId() == MainContainer.TAB_TRADE);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !MobileLogin.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("MobileLogin opened", next);
        MobileLogin screen = Robolectric.buildActivity(MobileLogin.class, next).setup().get();

        String phone = "13900001111";
        assertNull(server.book.phonePassword(phone));
        screen.et_phone_num.setText(phone);
        screen.et_randomcode.setText(screen.randomcodeview.getRandomCode());
        screen.btn_getyzm.performClick();
        TradeStub.await("SMS sent", () -> server.book.phonePassword(phone) != null);
        String password = server.book.phonePassword(phone);

        // a wrong password fails the key check on the phone
        screen.et_password.setText("999999");
        screen.btn.performClick();
        TradeStub.await("key check", () -> "\u3000\u3000\u9a8c\u8bc1\u7801\u9519\u8bef\u3002".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PacketData.currentKey);

        screen.et_password.setText(password);
        screen.btn.performClick();
        TradeStub.await("key exchange", () -> PacketData.currentKey != null);
        assertEquals(phone, AppConfig.mobileLoginData[0]);
        assertEquals(password, AppConfig.mobileLoginData[1]);
        assertTrue(screen.isFinishing());
    }

    /** T1 one-key: 13048 gives a code, the phone texts it to its operator, 13050 returns the phone's password; the trade page then exchanges keys. */
    @Test
    public void oneKeyRegistrationBySms() throws Exception {
        TradeServer server = TradeStub.start();
        AppConfig.mobileLoginData = null;
        TradeHelper.clearLoginState();
        OneKeyMobileLogin screen = Robolectric.buildActivity(OneKeyMobileLogin.class).setup().get();
        screen.findViewById(R.id.btn_one_key).performClick();
        TradeStub.await("operator choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        String phone = "13900002222";
        server.receiveSms(phone, sms.getDestinationAddress(), sms.getText()); // the operator delivers the SMS
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TradeStub.await("registration", () -> AppConfig.mobileLoginData != null);
        assertEquals(phone, AppConfig.mobileLoginData[0]);
        assertEquals(server.book.phonePassword(phone), AppConfig.mobileLoginData[1]);

        com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest.confirm(screen); // log in now: the trade tab
        Intent trade = shadowOf(screen).getNextStartedActivity();
        while (!TradeHelper.isTradeRequest(trade.getExtras())) {
            trade = shadowOf(screen).getNextStartedActivity();
        }
        Robolectric.buildActivity(MainScreen.class).setup().newIntent(trade);
        TradeStub.await("key exchange with the registered phone", () -> PacketData.currentKey != null);
    }
}
