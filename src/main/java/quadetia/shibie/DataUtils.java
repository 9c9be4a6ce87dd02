/*
 * Wraps one private SharedPreferences file, named by FILENAME, as a string store; MainActivity
 * keeps its daily quota counters here.
 */
package quadetia.shibie;

import android.content.Context;

public class DataUtils {
    //保存在本机的简单数据，没有数据时返回"无数据"
    static final String FILENAME = "data";

    public static String getdata(String name, Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString(name, "无数据");
    }

    public static void setdata(String name, String value, Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }
}
