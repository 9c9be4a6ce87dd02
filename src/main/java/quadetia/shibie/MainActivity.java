/*
 * Main screen that sets up RegTools and the WeChat API, and keeps a daily quota per recognition
 * kind in DataUtils under the keys "day"+code and "times"+code. getTimes resets a kind's quota
 * when its stored day is not today. The new value is the VIP or the normal maximum, chosen by the
 * isvip value in RegTools' preferences. setTimes always stamps today together with the count. A
 * watched ad adds ADD_TIMES to the kind that rcode points at.
 */
package quadetia.shibie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import adstub.AdStandIn;

public class MainActivity extends AppCompatActivity {

    public static final int MAX_SHIBIETIMES = 5;//每天每种识别的初始额度
    public static final int MAX_SHIBIETIMESVIP = 100;//VIP每天每种识别的初始额度
    public static final int ADD_TIMES = 3;//看一次广告增加的额度
    /**
     * GregorianCalendar counts months from 0, so this is midnight of the first of January in local
     * time; isGuoqi compares the current time against it.
     */
    static final long GUOQI = new GregorianCalendar(2025, 0, 1).getTimeInMillis();//过了这一天显示广告按钮

    /**
     * Set in onCreate and never cleared, so it keeps pointing at the last created instance.
     */
    public static MainActivity instance;
    public RegTools regtools;
    public IWXAPI wxapi;
    String[] shibienames = {"图片识别", "文字识别"};
    /**
     * Kind i has code 110+i, the same numbering iniTimes2max uses: 110 for 图片识别, 111 for 文字识别.
     */
    int rcode = 110;//110+当前识别种类的序号
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // RegTools gets the main-looper handler; ServerJobsTest checks that message 1 arrives on
        // it after a VIP check.
        regtools = new RegTools(this, "sb", "regdata", handler);
        // Must come after regtools, since the WeChat API is created and registered with
        // regtools.appid.
        wxapi = WXAPIFactory.createWXAPI(this, regtools.appid, true);
        wxapi.registerApp(regtools.appid);
        findViewById(R.id.btreg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                regtools.showDialogtoreg();
            }
        });
        findViewById(R.id.btxieyi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, XieyiActivity2.class));
            }
        });
    }

    public static boolean isGuoqi() {
        return new Date().getTime() > GUOQI;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 今天这种识别剩余的额度，新的一天重置为初始额度
     */
    public int getTimes(int rcode) {
        // A missing day reads 无数据, which never equals today, so the first call for a kind also
        // sets its quota. Example: day110 "2000-01-01" for a non-VIP user writes 5 to times110 and
        // returns 5.
        if (!DataUtils.getdata("day" + rcode, this).equals(today())) {
            // Only "1" counts as VIP; a missing isvip reads -1 and gives the normal maximum.
            String isvip = getSharedPreferences(regtools.dataname, Context.MODE_PRIVATE).getString("isvip", "-1");
            setTimes(rcode, isvip.equals("1") ? MAX_SHIBIETIMESVIP : MAX_SHIBIETIMES);
        }
        // On a new day the branch above has just written a number to this key; on the same day the
        // stored count is returned as it is.
        return Integer.parseInt(DataUtils.getdata("times" + rcode, this));
    }

    void setTimes(int rcode, int times) {
        DataUtils.setdata("day" + rcode, today(), this);
        DataUtils.setdata("times" + rcode, times + "", this);
    }

    public void iniTimes2max() {
        for (int i = 0; i < shibienames.length; i++) {
            // Gives every kind the VIP maximum for today without checking VIP status: codes 110
            // and 111 both become 100.
            setTimes(110 + i, MAX_SHIBIETIMESVIP);
        }
    }

    public void showRewardVideoAD() {
        showAd();
    }

    public void showAsPopup4iad() {
        showAd();
    }

    void showAd() {
        AdStandIn.show(this, new AdStandIn.Listener() {
            public void onAdWatched() {
                // getTimes runs first, so a stale day is reset before the reward is added; a kind
                // with 4 left goes to 7.
                setTimes(rcode, getTimes(rcode) + ADD_TIMES);
            }
        });
    }
}
