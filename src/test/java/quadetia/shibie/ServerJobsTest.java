/*
 * Runs RegTools' server jobs against RegServer: linking the user name when the dialog opens, the
 * VIP check, ordering through WeChat Pay and the pay result screen. recordWechat wraps the real
 * IWXAPI in a proxy, so requests handed to WeChat can be inspected although WeChat itself is
 * absent.
 */
package quadetia.shibie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import quadetia.shibie.wxapi.WXPayEntryActivity;

public class ServerJobsTest extends AppTest {

    @Test
    public void dialogLinksUserNameThenVipCheckShowsVip() throws Exception {
        server.setMessages("作者微信：shibie-author", "");
        main = App.main();
        main.findViewById(R.id.btreg).performClick();
        // Before any thread has answered, the dialog shows the offline notice.
        assertEquals("请联网后再使用本软件。", main.regtools.tvreg.getText().toString());
        App.waitFor(() -> !main.regtools.tisvip.isAlive() && regdata("isvip").equals("0"));
        // RegServer's link.action answered linked, and RegTools stored that as linkinfo.
        assertEquals("linked", regdata("linkinfo"));
        String text = main.regtools.tvreg.getText().toString();
        assertTrue(text, text.contains(userName()) && text.contains("额度还剩" + (MainActivity.MAX_SHIBIETIMES - 1) + "次"));
        // message0 from mymessage.jsp ends the dialog text; message1 is empty here.
        assertTrue(text, text.endsWith("作者微信：shibie-author"));

        // From here getisvip answers v instead of 0 for this name.
        server.makeVip(userName());
        main.findViewById(R.id.btreg).performClick();
        // Polls up to 100 × 50 ms for message 1 on the main handler without running the looper, so
        // the message is still queued for the check below.
        for (int i = 0; i < 100 && !main.handler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        assertTrue("MainActivity's handler is told", main.handler.hasMessages(1));
        // waitFor now idles the looper, so the queued work runs until isvip reads 1.
        App.waitFor(() -> regdata("isvip").equals("1"));
        assertTrue(main.regtools.tvreg.getText().toString().contains("是永久VIP用户"));
        assertEquals(View.GONE, main.regtools.btregVip.getVisibility());
    }

    @Test
    public void vipButtonHandsOrderToWechat() throws Exception {
        main = App.main();
        List<BaseReq> sent = recordWechat();
        openDialog();
        main.regtools.btregVip.performClick();
        App.waitFor(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        assertEquals(server.prepayid(userName()), req.prepayId);
        assertEquals(main.regtools.partnerid, req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The server sends jiage as 1800 fen, and RegTools holds it as 18.
        assertEquals("18", main.regtools.jiage);
    }

    @Test
    public void orderForUnlinkedNameFails() throws Exception {
        main = App.main();
        List<BaseReq> sent = recordWechat();
        // No dialog was opened, so the name was never linked; run directly on the test thread, the
        // order gets FAIL from RegServer.
        main.regtools.runnableGetPrepayid.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.regtools.prepayid);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void payCancelledOrFailedShowsBackButton() throws Exception {
        main = App.main();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // The back button stays hidden until a payment result arrives.
        assertEquals(View.GONE, pay.findViewById(R.id.btback).getVisibility());
        // errCode -2 is WeChat's user cancel, -1 its general error, and 0 success.
        assertEquals("用户取消支付，请返回程序主界面。", answer(pay, -2));
        assertEquals("支付发生异常，请返回程序主界面！", answer(pay, -1));
        pay.findViewById(R.id.btback).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidRaisesQuotaAndShowsVip() throws Exception {
        main = App.main();
        openDialog();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        pay.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        TextView result = pay.findViewById(R.id.tvpayresult);
        assertEquals("正在升级VIP，请稍后。。。", result.getText().toString());
        // A successful payment has already raised today's quota to the VIP maximum before the
        // server confirms VIP.
        assertEquals(MainActivity.MAX_SHIBIETIMESVIP, main.getTimes(111));
        server.makeVip(userName());
        // The page keeps checking VIP status with the server; makeVip lets that check succeed.
        App.waitFor(() -> result.getText().toString().equals("已成功升级VIP，请返回程序主界面！"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btback).getVisibility());
    }

    String answer(WXPayEntryActivity pay, int errCode) throws InterruptedException {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        pay.onResp(resp);
        // waitFor also idles the looper, so the result posted back to the main thread is shown.
        App.waitFor(() -> pay.findViewById(R.id.btback).getVisibility() == View.VISIBLE);
        return ((TextView) pay.findViewById(R.id.tvpayresult)).getText().toString();
    }

    /** Puts a recorder between the app and the real WeChat api, which answers unpaid as WeChat is absent. */
    List<BaseReq> recordWechat() {
        IWXAPI real = main.wxapi;
        List<BaseReq> sent = new ArrayList<>();
        // Every call is passed on to the real api, and only sendReq is recorded.
        main.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            Object answer = method.invoke(real, args);
            if (method.getName().equals("sendReq")) {
                // Without WeChat installed the real sendReq returns false, so this also shows that
                // the real call ran.
                assertFalse("WeChat is absent", (Boolean) answer);
                sent.add((BaseReq) args[0]);
            }
            return answer;
        });
        return sent;
    }
}
