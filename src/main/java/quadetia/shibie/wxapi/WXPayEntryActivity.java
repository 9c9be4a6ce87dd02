/*
 * Receives payment results from the WeChat SDK and shows them on the pay_result screen. onCreate
 * and onNewIntent pass the incoming intent to api.handleIntent, which reports back through onResp.
 * onResp turns the SDK error code into a message code and posts it to payHandler, which sets
 * tvresult and reveals the back button. The static payactivity field holds the newest instance,
 * and the back button finishes that instance. Every pay response also calls into
 * MainActivity.instance, which must be non-null.
 */
package quadetia.shibie.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import quadetia.shibie.MainActivity;
import quadetia.shibie.R;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    TextView tvresult;
    Button btback;

    /**
     * Public and static; it is set to the current instance in onCreate and again in onResp, and
     * both back-button listeners finish whichever instance it holds.
     */
    public static WXPayEntryActivity payactivity;
    public Handler payHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        payactivity = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // This runs before the views and payHandler below are set up. onResp looks up the views
        // and builds its own handler after setContentView, so it works whether or not the rest of
        // onCreate has run yet.
        api.handleIntent(getIntent(), this);
        tvresult = findViewById(R.id.tvpayresult);
        btback = findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                payactivity.finish();
            }
        });
        btback.setVisibility(View.GONE);
        tvresult.setText("");
        // A Handler built without a Looper binds to the thread running onCreate, the main thread,
        // so its messages update the views there; onResp replaces it.
        payHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 31:
                        Log.i("ieliew", "进入payhandler 31");
                        tvresult.setText("已成功升级VIP，请返回程序主界面！");
                        btback.setVisibility(View.VISIBLE);
                        break;
                    case -32:
                        Log.i("ieliew", "进入payhandler -32");
                        tvresult.setText("用户取消支付，请返回程序主界面。");
                        btback.setVisibility(View.VISIBLE);
                        break;
                    case -31:
                        Log.i("ieliew", "进入payhandler -31");
                        tvresult.setText("支付发生异常，请返回程序主界面！");
                        btback.setVisibility(View.VISIBLE);
                        break;
                    case 30:
                        Log.i("ieliew", "进入payhandler 30");
                        tvresult.setText("正在升级VIP，请稍后。。。");
                        break;
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent, and passing it on lets a result
        // delivered to an already open screen still reach onResp.
        setIntent(intent);

        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Rebinds the views and replaces payHandler. In this handler, code 30 also calls
        // MainActivity.instance.iniTimes2max() and, unlike the one in onCreate, leaves the back
        // button hidden while the upgrade is pending.
        payactivity = this;
        tvresult = findViewById(R.id.tvpayresult);
        tvresult.setText("");
        btback = findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                payactivity.finish();
            }
        });
        btback.setVisibility(View.GONE);
        payHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 30:
                        Log.i("ieliew", "进入payhandler 30");
                        tvresult.setText("正在升级VIP，请稍后。。。");
                        MainActivity.instance.iniTimes2max();
                        break;
                    case -32:
                        Log.i("ieliew", "进入payhandler -32");
                        tvresult.setText("用户取消支付，请返回程序主界面。");
                        btback.setVisibility(View.VISIBLE);
                        break;
                    case -31:
                        Log.i("ieliew", "进入payhandler -31");
                        tvresult.setText("支付发生异常，请返回程序主界面！");
                        btback.setVisibility(View.VISIBLE);
                        break;
                    case 31:
                        Log.i("ieliew", "进入payhandler 31");
                        tvresult.setText("已成功升级VIP，请返回程序主界面！");
                        btback.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        Log.i("ieliew", "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses are handled: errCode 0, -1 and -2 become messages 30, -31 and -32.
        // For example, -2 posts -32, which shows the cancellation text and the back button; any
        // other code posts nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == -1) {
                Log.i("ieliew", "进入pay" + resp.errCode);
                // sendMessage only queues the message, so the text changes after onResp returns.
                Message msg = Message.obtain();
                msg.what = -31;
                msg.obj = "";
                payHandler.sendMessage(msg);
            } else if (resp.errCode == -2) {
                Log.i("ieliew", "进入pay" + resp.errCode);
                try {
                    Message msg = Message.obtain();
                    msg.obj = "";
                    msg.what = -32;
                    payHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.i("ieliew", "进入pay异常" + resp.errCode + e.getMessage());
                }
            } else if (resp.errCode == 0) {
                Log.i("ieliew", "进入pay" + resp.errCode);
                try {
                    Message msg = Message.obtain();
                    msg.obj = "";
                    msg.what = 30;
                    payHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.i("ieliew", "进入pay异常" + resp.errCode + e.getMessage());
                }
            }
            // This runs for every pay response after the message is queued, whatever the errCode.
            MainActivity.instance.regtools.getisvipThreadStart();
        }
    }
}
