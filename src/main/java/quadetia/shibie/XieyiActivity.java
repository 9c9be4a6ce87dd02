/*
 * Shows a consent screen and sends the user onward once they accept. If the stored "hastongyi?"
 * value already equals "同意", onCreate goes straight into checkAndRequestPermission, which writes
 * the value and opens SplashActivity. The agree button does the same on API 23 and above, while
 * older devices store the value and open MainActivity instead. The decline button only closes the
 * screen, and onRequestPermissionsResult finishes the flow after a runtime permission prompt.
 */
package quadetia.shibie;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class XieyiActivity extends AppCompatActivity {

    Button bttongyi, btbutongyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        bttongyi = findViewById(R.id.bttongyi);
        btbutongyi = findViewById(R.id.btbutongyi);
        // This runs before the listeners are attached, so a returning user who already agreed
        // leaves the screen without pressing anything.
        if (DataUtils.getdata("hastongyi?", this).equals("同意")) {
            checkAndRequestPermission();
        }
        bttongyi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runtime permissions exist only from API 23 (Marshmallow), so requestPermissions
                // can only be reached on this path, and older devices skip the splash screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    checkAndRequestPermission();
                else {
                    DataUtils.setdata("hastongyi?", "同意", XieyiActivity.this);
                    Intent intent = new Intent(XieyiActivity.this, MainActivity.class);
                    startActivity(intent);//跳转到主界面
                    finish();
                }
            }
        });
        btbutongyi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 记录用户已同意，并申请缺少的权限；没有缺少的权限时直接进入splash界面。
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (lackedPermission.size() == 0) {
            DataUtils.setdata("hastongyi?", "同意", this);
            Intent intent = new Intent(XieyiActivity.this, SplashActivity.class);
            startActivity(intent);//跳转到splash界面
            finish();
        } else {
            // 把list中的权限名称变成String[]数组
            String[] needPermissions = new String[lackedPermission.size()];
            // toArray fills the presized array in place, and 1024 is the request code that
            // onRequestPermissionsResult checks for.
            lackedPermission.toArray(needPermissions);
            // 第一个参数是数组，第二个参数是一个请求码。
            requestPermissions(needPermissions, 1024);
        }
    }

    /**
     * Returns false on the first PERMISSION_DENIED entry and true otherwise, so an empty array
     * counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whichever branch runs, finish() removes this screen, so Back from SplashActivity does
        // not return to it.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            DataUtils.setdata("hastongyi?", "同意", this);
            Intent intent = new Intent(XieyiActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 未全部授权时同样继续进入splash界面
            DataUtils.setdata("hastongyi?", "同意", this);
            Intent intent = new Intent(XieyiActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
