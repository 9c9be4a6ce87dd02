/*
 * Checks the daily quota kept by MainActivity.getTimes: a stale day resets it, VIP status picks
 * the larger maximum, and ad rewards add to it as shown in RegTools' dialog.
 */
package quadetia.shibie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class QuotaTest extends AppTest {

    @Test
    public void newDayResetsUsedQuota() throws Exception {
        main = App.main();
        // An old date forces the reset branch, even though times110 holds 0.
        DataUtils.setdata("day110", "2000-01-01", main);
        DataUtils.setdata("times110", "0", main);
        assertEquals(MainActivity.MAX_SHIBIETIMES, main.getTimes(110));
        DataUtils.setdata("times110", "2", main);
        assertEquals("the same day keeps what is left", 2, main.getTimes(110));
    }

    @Test
    public void vipGetsVipMaximum() throws Exception {
        main = App.main();
        // Writing isvip 1 straight into RegTools' preferences makes the first getTimes of the day
        // return 100.
        main.getSharedPreferences(main.regtools.dataname, Context.MODE_PRIVATE).edit().putString("isvip", "1").commit();
        assertEquals(MainActivity.MAX_SHIBIETIMESVIP, main.getTimes(110));
        DataUtils.setdata("times111", "0", main);
        main.iniTimes2max();
        assertEquals(MainActivity.MAX_SHIBIETIMESVIP, main.getTimes(111));
    }

    @Test
    public void adRewardShowsInDialog() throws Exception {
        main = App.main();
        openDialog();
        main.findViewById(R.id.btreg).performClick();
        TextView tvreg = main.regtools.tvreg;
        assertTrue(tvreg.getText().toString(), tvreg.getText().toString().contains("额度还剩" + (MainActivity.MAX_SHIBIETIMES - 1) + "次"));
        View shiping = main.regtools.dialogreg.findViewById(R.id.buttonregShiping);
        assertEquals(View.VISIBLE, shiping.getVisibility());
        shiping.performClick();
        main.regtools.dialogreg.findViewById(R.id.buttonregGuanggao).performClick();
        main.findViewById(R.id.btreg).performClick();
        // Two ads, one from each button, add 2 × 3 to the 5 from the first check, with the same
        // one taken off as before: 5 + 6 − 1 = 10.
        int left = MainActivity.MAX_SHIBIETIMES + 2 * MainActivity.ADD_TIMES - 1;
        assertTrue(main.regtools.tvreg.getText().toString().contains("额度还剩" + left + "次"));
    }
}
