/*
 * Builds a per-device user name from a device serial, registers it with a remote server, tracks
 * the device's VIP status and starts a WeChat payment for the upgrade. Worker threads are started
 * from the constructor and from showDialogtoreg. They call the server through getJsonByInternet
 * and report back only by posting numbered Messages to myhandler, which saves the results and
 * rewrites the dialog text. The shared state is two entries in the SharedPreferences file named by
 * dataname: "isvip" holds "1", "0" or the default "-1", and "linkinfo" holds "linked" or the
 * default "-1". Each later opening of the dialog reads these entries to decide whether to go
 * online again. getSN and getjiqima must return the same value on every call, because the user
 * name they form is the server's key for the device.
 */
package quadetia.shibie;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.linsh.utilseverywhere.ContextUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import quadetia.shibie.wxapi.WXPayEntryActivity;

public class RegTools {
    /*
        获取序列号、转换成机器码的注册类
        在初始化时，输入用户名前缀
         */
    MainActivity activity;
    /**
     * Only the first two characters feed the getjiqima sum, so this must hold at least two
     * characters or charAt throws. The whole prefix is put in front of the digits to form the user
     * name.
     */
    String idqianzhui;//限定网络用户名前缀
    /**
     * Name of the private SharedPreferences file that holds the cached "isvip" and "linkinfo"
     * values read and written throughout this class.
     */
    final String dataname;
    Thread tgetmessage;
    /**
     * Caller's handler. It receives what=1 alongside myhandler whenever VIP status is confirmed,
     * either from the cache or from the server.
     */
    Handler handler;

    /**
     * The payment fields are overwritten by runnableGetPrepayid on a SUCCESS reply and read by
     * myhandler case 22. appid is replaced by the server's value before any payment is sent. jiage
     * holds the price after division by 100.
     */
    String appid = "YOUR_WECHAT_APP_ID",partnerid,prepayid,nonce_str,sign2,timestamp,jiage;//赞赏
    Thread tisvip,tlink;
    /**
     * dialogreg, btregVip and tvreg stay null until showDialogtoreg runs, which is why the handler
     * cases check them before touching the views.
     */
    AlertDialog dialogreg;
    Button btregVip;
    TextView tvreg;
    String url=System.getProperty("regtools.url","https://service.example/gpsfly0");//服务器地址，可由系统属性regtools.url设定
    /**
     * This contact text is replaced by the stored "zuozhe" value at the start of every handled
     * message, so this initial text shows only until then.
     */
    String weixin="电话10000000000";//作者联系方式
    int maxp=10;
    /**
     * Construction starts the message fetch right away, so the server is first contacted as soon
     * as this object exists.
     */
    public RegTools(MainActivity activity, String idqian, String dataname, Handler hand) {
        this.activity = activity;
        this.idqianzhui = idqian;
        this.dataname = dataname;
        this.handler=hand;
        getMessageThreadstart();
    }

    /**
     * Returns a device identifier string, falling back to a persisted generated number when the
     * platform gives none (for example, when READ_PHONE_STATE is not granted).
     */
    public String getSN() {
        String revalue = "";

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            // API 29 and above reads ANDROID_ID. API 26 to 28 uses getImei, and older versions use
            // getDeviceId.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                revalue = Settings.System.getString(ContextUtils.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0版本
                revalue = mTelephonyManager.getImei();
            } else {
                revalue = mTelephonyManager.getDeviceId();

            }
        }

        if(revalue.equals("")){
            // DataUtils returns the text 无数据 for a key that was never stored; that is taken to
            // mean no number has been generated yet.
            if(DataUtils.getdata("IMEINumber",activity).equals("无数据")){
                // The current milliseconds modulo 10000000 give a number from 0 to 9999999; for
                // example, 1234567890123 becomes 7890123.
                revalue=""+System.currentTimeMillis()%10000000;
                // The number is persisted so later calls return the same value; without this, the
                // user name would change on every call.
                DataUtils.setdata("IMEINumber",revalue,activity);
            }else{
                revalue=DataUtils.getdata("IMEINumber",activity);
            }
        }
        Log.i("ieliew","注册序列号="+revalue);
        return revalue;
    }


    /**
     * Turns a serial into a numeric string of up to eight digits that, after the prefix, forms the
     * user name sent to the server.
     */
    public String getjiqima(String recode) {
        String regcode = "";
        regcode = recode;
        // Every non-digit is replaced by '1'. Because String.replace swaps all occurrences of that
        // character at once, "12a45" becomes "12145" so that Long.parseLong can read it.
        for (int i = 0; i < recode.length(); i++) {
            if (recode.charAt(i) < '0' || recode.charAt(i) > '9') {
                regcode = regcode.replace(recode.charAt(i), '1');
            }
        }
        // Trace with prefix "ab" and n = 12145: 97*123 = 11931, and 98*375 = 36750. n/1000 = 12,
        // n*1000 = 12145000 and n%1000 = 145. 1214500/6 = 202416, 1214500/7 = 173500 and 1214500/3
        // = 404833. The sum is 12974587, which is unchanged by % 100000000, so the result is
        // "12974587".
        long regcode2 = (idqianzhui.charAt(0) * 123 + idqianzhui.charAt(1) * 375 + Long.parseLong(regcode) / 1000 + Long.parseLong(regcode) * 1000 + Long.parseLong(regcode) % 1000 + Long.parseLong(regcode) * 100 / 6 + Long.parseLong(regcode) * 100 / 7 + Long.parseLong(regcode) * 100 / 3) % 100000000;
        int regcode3 = Math.abs((int)regcode2);
        return regcode3+"";
    }

    /**
     * Runs on its own thread from the constructor. It stores the server message and then tells
     * myhandler to reload the contact text.
     */
    Runnable runnableGetmessages=new Runnable() {
        @Override
        public void run() {
            String[] messages = getMessages();
            if (messages != null) {
                // Only the first decoded message is kept, under the key "zuozhe", which every
                // handled message then reads into weixin.
                DataUtils.setdata("zuozhe", messages[0], activity);
                Message message = Message.obtain();
                message.what = 13;
                myhandler.sendMessage(message);
            }
        }
    };

    /**
     * Registers the user name with the server only if "linkinfo" has never been marked as linked.
     */
    Runnable runnableGetLinkInfo=new Runnable() {
        @Override
        public void run() {
            try {
                String sn = getSN();
                String jiqima = getjiqima(sn);
                String username = idqianzhui + jiqima;
                String lif=activity.getSharedPreferences(dataname, Context.MODE_PRIVATE).getString("linkinfo","-1");
                // "-1" is both the default and the value case 12 writes back, so a reset causes
                // registration to run again the next time this thread starts.
                if(lif.equals("-1")) {
                    linkusername(username, "psw");
                    Log.i("ieliew", "去注册了" + username);
                }else{
                    Log.i("ieliew", "已注册，没去重复注册" + username+lif);
                }
            }catch (SecurityException e){
                // 无权限时可能抛出 SecurityException
                Log.i("ieliew","异常");
            }

        }
    };
    Runnable runnableGetPrepayid=new Runnable() {
        @Override
        public void run() {

            // This serial is used only when getSN throws, so a user name can still be formed for
            // the request.
            String sn="1234567890123456789";
            try{
                sn = getSN();
            }catch (SecurityException e){
                // 无权限时可能抛出 SecurityException
            }
            String jiqima = getjiqima(sn);
            String username = idqianzhui + jiqima;
            // The server looks up the payment order by the full prefixed user name, passed as
            // jiqima.
            String url1=url+"/getprepayidaction.action?jiqima="+username;
            String jsonstring = getJsonByInternet(url1);
            try {
                // A null reply or a missing field throws here, and the catch below then posts -24
                // instead of 22.
                JSONObject jsonObject = new JSONObject(jsonstring);
                if(jsonObject.getString("result").equals("SUCCESS")){
                    prepayid=jsonObject.getString("prepayid");
                    String jiageStr=jsonObject.getString("jiage");
                    nonce_str=jsonObject.getString("nonce_str");
                    partnerid=jsonObject.getString("partnerid");
                    appid=jsonObject.getString("appid");
                    timestamp=jsonObject.getString("timestamp");
                    sign2=jsonObject.getString("sign2");
                    // Integer division by 100 drops any remainder; for example, "1990" gives "19"
                    // and "650" gives "6".
                    jiage=Integer.parseInt(jiageStr)/100+"";
                    Message message = Message.obtain();
                    // Case 22 builds and sends the PayReq on the handler's thread from the fields
                    // just assigned. -21 and -24 have no case there, so for them only the
                    // contact-text refresh runs.
                    message.what=22;
                    myhandler.sendMessage(message);
                }
                else{
                    Message message = Message.obtain();
                    message.what=-21;
                    myhandler.sendMessage(message);
                }
            }catch (Exception e){
                Message message = Message.obtain();
                message.what=-24;
                myhandler.sendMessage(message);
            }

        }
    };

    /**
     * Decides VIP status, first from the cache and otherwise from up to three server queries.
     */
    Runnable runnableGetIsvip1 = new Runnable() {
        @Override
        public void run() {

            try{
                String isvipStr=activity.getSharedPreferences(dataname, Context.MODE_PRIVATE).getString("isvip","-1");
                // A cached "1" is final: it is reported to both handlers with no network call. "0"
                // and "-1" still go online.
                if(isvipStr.equals("1")){
                    Message message = Message.obtain();
                    message.what=1;
                    myhandler.sendMessage(message);
                    Log.i("ieliew"," 直接检测为vip，不联网了");
                    Message message1 = Message.obtain();
                    message1.what=1;
                    handler.sendMessage(message1);
                    return;
                }
                Log.i("ieliew","进入vip联网线程");
                int tt=0;
                do {
                    tt++;
                    // The 2-second sleep comes before every attempt, including the first, so even
                    // a quick answer arrives at least 2 s after the thread starts.
                    Thread.sleep(2000);
                    String sn = getSN();
                    String username = idqianzhui + getjiqima(sn);
                    String url0= RegTools.this.url +"/getisvip.action?username=" + username;
                    String jsonString = getJsonByInternet(url0);
                    Log.i("ieliew", "jsonstring"+jsonString);
                    // A null or non-JSON reply throws here and leaves the loop through the outer
                    // catch, so that case is never retried.
                    JSONObject jsonObject1 = new JSONObject(jsonString);
                    String isvip = jsonObject1.getString("isvip");
                    // The server's "v" is translated to what=1, which makes case 1 store "1" in
                    // the cache.
                    if (isvip.equals("v")) {
                        Log.i("ieliew"," 联网获取为vip");
                        Message message = Message.obtain();
                        message.what = 1;
                        myhandler.sendMessage(message);
                        Message message1 = Message.obtain();
                        message1.what = 1;
                        handler.sendMessage(message1);

                        //付款页面刷新
                        Message message2 = Message.obtain();
                        message2.what = 31;
                        // payHandler is reached through the static WXPayEntryActivity.payactivity
                        // field, so the payment screen can refresh itself with what=31.
                        WXPayEntryActivity.payactivity.payHandler.sendMessage(message2);

                        break;
                    } else if (isvip.equals("0")) {
                        Log.i("ieliew","联网不是vip");
                        Message message = Message.obtain();
                        message.what = 0;
                        myhandler.sendMessage(message);
                        break;
                    } else if (isvip.equals("-1")) {
                        Log.i("ieliew","联网没有用户名");
                        Message message = Message.obtain();
                        message.what = -1;
                        myhandler.sendMessage(message);
                        break;
                    }
                } while (tt<3);
        }catch (SecurityException e){
            // 无权限时可能抛出 SecurityException
        }catch (Exception e){
            Log.i("ieliew","vip获取异常"+e.getMessage());
        }
    }
};
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds RegTools. All preference writes and view updates happen here rather than on the
     * worker threads.
     */
    Handler myhandler=new Handler(){
        //登录等联网方式访问服务器信息获取
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Every message, whatever its code, first reloads the contact text, so even codes
            // without a case below refresh weixin.
            weixin=DataUtils.getdata("zuozhe", MainActivity.instance);
            switch (msg.what){
                case 1:
                    // commit() writes synchronously, so the "1" is on disk before showDialogtoreg
                    // can next read it.
                    SharedPreferences.Editor editor=activity.getSharedPreferences(dataname,Context.MODE_PRIVATE).edit();
                    editor.putString("isvip","1");
                    editor.commit();
                    if(dialogreg!=null) {
                        btregVip.setVisibility(View.GONE);
                        String sn = "000000";
                        try{
                            sn = getSN();
                        }catch (SecurityException e){
                            // 无权限时可能抛出 SecurityException
                        }
                        // On API 28 and below, getSN uses the telephony identifier. The text there
                        // says that upgrading the system keeps VIP, while the API 29+ text words
                        // this differently.
                        if(Build.VERSION.SDK_INT<=28){
                            // The remaining count shown is getTimes minus 1, clamped at zero; for
                            // example, 3 shows 2, and 0 shows 0. shibienames is indexed by rcode -
                            // 110, so rcode must be at least 110.
                            tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "，是永久VIP用户。(永久VIP与手机关联，升级手机系统或不卸载的状态下升级软件不会影响VIP的有效性，卸载软件、换手机、刷机、恢复出厂设置会导致VIP失效)\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMESVIP + "次,你今天的" + activity.shibienames[activity.rcode - 110]
                                    + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? activity.getTimes(activity.rcode) - 1 : 0) + "次"+weixin.trim());
                        }
                        else{
                            tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "，是永久VIP用户。(升级手机系统或不卸载的状态下升级软件均不会影响VIP的有效性，卸载软件、换手机、刷机、恢复出厂设置会导致VIP失效)\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMESVIP + "次,你今天的" + activity.shibienames[activity.rcode - 110]
                                    + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? activity.getTimes(activity.rcode) - 1 : 0) + "次"+weixin.trim());
                        }
                    }

                    break;

                case 12:
                    SharedPreferences.Editor editor1=activity.getSharedPreferences(dataname,Context.MODE_PRIVATE).edit();
                    // Writing back the default "-1" makes runnableGetLinkInfo register again the
                    // next time it starts.
                    editor1.putString("linkinfo","-1");
                    editor1.commit();
                    break;
                case 11://link成功
                    SharedPreferences.Editor editor2=activity.getSharedPreferences(dataname,Context.MODE_PRIVATE).edit();
                    // Once "linked" is stored, runnableGetLinkInfo skips the server call from then
                    // on.
                    editor2.putString("linkinfo","linked");
                    editor2.commit();
                    Log.i("ieliew","成功登记link");
                    break;
                case -1:
                    SharedPreferences.Editor editor3=activity.getSharedPreferences(dataname,Context.MODE_PRIVATE).edit();
                    // "-1" means the server knows no such user name, so showDialogtoreg will start
                    // both the link and VIP threads again.
                    editor3.putString("isvip","-1");
                    editor3.commit();
                    break;
                case 0:
                    SharedPreferences.Editor editor4=activity.getSharedPreferences(dataname,Context.MODE_PRIVATE).edit();
                    // A non-VIP result is cached as "0". From then on, the dialog shows the quota
                    // text at once but still queries the server each time it opens.
                    editor4.putString("isvip","0");
                    editor4.commit();
                    String sn1="000000";
                    try {
                        sn1 = getSN();
                    }catch (SecurityException e){
                        // 无权限时可能抛出 SecurityException
                    }
                    if(tvreg!=null) {
                        if(Build.VERSION.SDK_INT<=28){
                            tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn1) + "\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMES + "次,你今天的" + activity.shibienames[activity.rcode - 110]
                                    + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? (activity.getTimes(activity.rcode) - 1) : 0) + "次\n购买永久VIP的用户，每天每种识别次数可达" + MainActivity.MAX_SHIBIETIMESVIP + "次。(永久VIP与手机设备关联，卸载软件、换手机、手机恢复出厂或刷机会导致VIP失效，升级手机系统或不卸载的状态下升级软件不会影响VIP有效性)\n"+weixin.trim());
                        }
                        else{
                            tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn1) + "\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMES + "次,你今天的" + activity.shibienames[activity.rcode - 110]
                                    + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? (activity.getTimes(activity.rcode) - 1) : 0) + "次\n购买永久VIP的用户，每天每种识别次数可达" + MainActivity.MAX_SHIBIETIMESVIP + "次。(永久VIP与手机设备关联，卸载软件、换手机、手机恢复出厂或刷机会导致VIP失效，升级手机系统或不卸载的状态下升级软件不会影响VIP有效性)\n"+weixin.trim());
                        }
                    }
                    break;
                case 13://完成获取message
                    weixin= DataUtils.getdata("zuozhe", activity);
                    break;
                case 22://启动赞赏
                    // The fields come from the last successful prepay reply. The package value is
                    // the fixed string "Sign=WXPay" that the WeChat SDK expects for app payments.
                    PayReq req = new PayReq();

                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = nonce_str;
                    req.timeStamp = timestamp;
                    req.sign = sign2;
                    // The WeChat app is opened before the payment request is sent through the same
                    // wxapi instance.
                    activity.wxapi.openWXApp();
                    activity.wxapi.sendReq(req);
                    break;
            }
        }
    };

    /**
     * Each of these start methods creates a fresh thread. Nothing stops or joins an earlier one,
     * so repeated calls can run the same work concurrently.
     */
    public void getMessageThreadstart(){
        tgetmessage=new Thread(runnableGetmessages);
        tgetmessage.start();
    }

    public void linkThreadStart(){
        tlink=new Thread(runnableGetLinkInfo);
        tlink.start();
    }

    public void getisvipThreadStart() {
        tisvip=new Thread(runnableGetIsvip1);
        tisvip.start();
    }

    /**
     * Blocks on the network on the calling thread, which is the link thread. The outcome is
     * reported to myhandler as 11 on success or -12 on failure.
     */
    public void linkusername(String userName,String password){
        try {//登记当前用户名到服务器
            String url1=url+"/link.action?userName="+userName+"&password="+password;
            String jsonstring = getJsonByInternet(url1);
            String callmyself = null;
            // getJsonByInternet returns null for any non-200 reply or IOException, which leads to
            // the failure message.
            if (jsonstring != null) {
                JSONObject jsonObject = new JSONObject(jsonstring);
                // get() throws when "message" is missing, which sends control to the catch and
                // posts -12.
                callmyself = jsonObject.get("message").toString();
                Message message = Message.obtain();
                message.obj = callmyself;
                message.what = 11;
                myhandler.sendMessage(message);
                Log.i("ieliew","成功接入");
            } else {
                Message message = Message.obtain();
                message.obj = "无法登陆，请检查网络连接";
                message.what = -12;
                myhandler.sendMessage(message);
                Log.i("ieliew","json null");
            }
            // This covers any path that ended without reading message text.
            if (callmyself == null) {
                Message message = Message.obtain();
                message.obj = "无法登陆，请检查网络连接";
                message.what = -12;
                myhandler.sendMessage(message);
            }

        } catch (Exception e) {
            Message message = Message.obtain();
            message.obj = "无法登陆，请检查网络连接";
            message.what = -12;
            myhandler.sendMessage(message);
            Log.i("ieliew"," 链接异常");
        }

    }

    /**
     * Builds views and shows a dialog, so it must be called on the main thread. It also starts the
     * network threads that the cached "isvip" state calls for.
     */
    public void showDialogtoreg() {
        LayoutInflater inflater = LayoutInflater.from(activity);// 获取布局填充器
        View view = inflater.inflate(R.layout.layout_reg, null, false);// 加载对话框的布局，root设为null
        dialogreg = new AlertDialog.Builder(activity).setView(view).create();
        tvreg=view.findViewById(R.id.tvreg);
        Button buttonregGuanggao=view.findViewById(R.id.buttonregGuanggao);
        Button buttonregShiping=view.findViewById(R.id.buttonregShiping);
        // The ad and video buttons are shown only when MainActivity.isGuoqi() is true.
        if(!MainActivity.isGuoqi()){
            buttonregGuanggao.setVisibility(View.GONE);
            buttonregShiping.setVisibility(View.GONE);
        }
        buttonregShiping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //激励视频广告
                activity.showRewardVideoAD();
            }
        });
        btregVip=view.findViewById(R.id.buttonregVip);
        buttonregGuanggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏广告
                activity.showAsPopup4iad();
                dialogreg.dismiss();
            }
        });
        btregVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prepay request runs off the main thread. The dialog is dismissed at once,
                // and a successful reply later starts the payment through case 22.
                new Thread(runnableGetPrepayid).start();
                dialogreg.dismiss();
            }
        });
        dialogreg.show();

        // The width is set after show(), when the dialog's window already exists, so the
        // full-screen width takes effect.
        dialogreg.getWindow().setLayout(ScreenUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        // "1" shows VIP text with no network call. "0" shows the quota text and rechecks VIP. "-1"
        // shows only a connect prompt and starts both link registration and the VIP check.
        String isvipStr=activity.getSharedPreferences(dataname, Context.MODE_PRIVATE).getString("isvip","-1");
        if(isvipStr.equals("1")){
            btregVip.setVisibility(View.GONE);
            String sn="000000";
            try {
                sn = getSN();
            }catch (SecurityException e){
                // 无权限时可能抛出 SecurityException
            }
            if(Build.VERSION.SDK_INT<=28){
                tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "，是永久VIP用户。(永久VIP与手机设备关联，卸载软件、换手机、刷机、恢复出厂设置会导致VIP失效)\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMESVIP +"次,你今天的"+activity.shibienames[activity.rcode-110]
                        +"的额度还剩"+(activity.getTimes( activity.rcode)-1>=0?activity.getTimes( activity.rcode)-1:0)+"次。\n点击本软件内的广告可免费增加"+MainActivity.ADD_TIMES+"次识别额度。\n"+weixin.trim());
            }else{
                tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "，是永久VIP用户。(升级手机系统或升级软件不会影响VIP的有效性，卸载软件、换手机、刷机、恢复出厂设置会导致VIP失效)\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMESVIP +"次,你今天的"+activity.shibienames[activity.rcode-110]
                        +"的额度还剩"+(activity.getTimes( activity.rcode)-1>=0?activity.getTimes( activity.rcode)-1:0)+"次。\n点击本软件内的广告可免费增加"+MainActivity.ADD_TIMES+"次识别额度。\n"+weixin.trim());
            }
        }
        else if(isvipStr.equals("0")) {
            String sn = "000000";
            try {
                sn = getSN();
            }catch (SecurityException e){
                // 无权限时可能抛出 SecurityException
            }
            if(Build.VERSION.SDK_INT<=28){
                tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMES + "次,你今天的" + activity.shibienames[activity.rcode -  110]
                        + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? (activity.getTimes(activity.rcode) - 1 ): 0) + "次。\n点击本软件内的广告可免费增加"+MainActivity.ADD_TIMES+"次识别额度。\n购买永久VIP的用户，每天每种识别次数可达"+MainActivity.MAX_SHIBIETIMESVIP+"次。(永久VIP与手机设备关联，卸载软件、换手机、手机恢复出厂或刷机会导致VIP失效，升级手机系统或不卸载的状态下升级软件不会影响VIP有效性)\n"+weixin.trim());
            }
            else{
                tvreg.setText("你的用户名为" + idqianzhui + getjiqima(sn) + "\n你每天每种识别的初始额度为" + MainActivity.MAX_SHIBIETIMES + "次,你今天的" + activity.shibienames[activity.rcode -  110]
                        + "的额度还剩" + (activity.getTimes(activity.rcode) - 1 >= 0 ? (activity.getTimes(activity.rcode) - 1 ): 0) + "次。\n点击本软件内的广告可免费增加"+MainActivity.ADD_TIMES+"次识别额度。\n购买永久VIP的用户，每天每种识别次数可达"+MainActivity.MAX_SHIBIETIMESVIP+"次。(永久VIP与手机设备关联，卸载软件、换手机、手机恢复出厂或刷机会导致VIP失效，升级手机系统或不卸载的状态下升级本软件不会影响VIP有效性)\n"+weixin.trim());
            }
            getisvipThreadStart();
        }
        else if(isvipStr.equals("-1")) {
            tvreg.setText("请联网后再使用本软件。");
            // The two threads run in parallel. Nothing orders the registration before the VIP
            // query except the VIP thread's 2-second initial sleep.
            linkThreadStart();
            getisvipThreadStart();
        }

    }

    /**
     * Returns the two decoded server messages, or null if the fetch, the JSON parsing or the
     * Base64 decoding fails.
     */
    private String[] getMessages() {
        String messageUrl=url+"/mymessage.jsp";
        String[] retMsg = new String[2];
        try {
            String jsonstring = getJsonByInternet(messageUrl);//获得参数
            JSONObject jsonObject = new JSONObject(jsonstring);
            String message0 = jsonObject.getString("message0");
            // Each field is Base64 text. The decoded bytes become a String in the platform's
            // default charset, which is UTF-8 on Android.
            byte[] bt0 = Base64.decode(message0, Base64.DEFAULT);
            String message1=jsonObject.getString("message1");
            byte[] bt1 = Base64.decode(message1, Base64.DEFAULT);
            retMsg[0] = new String(bt0);
            retMsg[1] = new String(bt1);
        } catch (Exception e) {
            Log.i("发生异常", "获取message异常");
            e.printStackTrace();
            // null tells runnableGetmessages to skip storing anything and to post nothing.
            retMsg = null;
        }

        return retMsg;
    }

    /**
     * 用url链接获取Json数据
     */
    public String getJsonByInternet(String address) {
        // Performs a plain GET and returns the body as UTF-8 text, or null for any non-200 status
        // or IOException.
        HttpURLConnection urlConnection;
        try {
            //1 生成url
            URL url = new URL(address.trim());
            //2 创建Connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode() opens the connection and sends the request, so network errors
            // surface here as IOException.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //3 获取InputStream
                InputStream is = urlConnection.getInputStream();

                //4 new一个字节输出流taos，边读边写
                ByteArrayOutputStream taos = new ByteArrayOutputStream();

                // The body is copied in 1024-byte chunks until read() returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = is.read(buffer))) {
                    taos.write(buffer, 0, len);
                    taos.flush();
                }
                //以utf-8格式转换为String
                return taos.toString("utf-8");
            }
        } catch (IOException e) {
            Log.i("ieliew", " jsonconn异常"+e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Reached after a non-200 status or a caught IOException. Callers treat null as a failed
        // request.
        return null;
    }


}
