/*
 * Passes straight on to MainActivity and finishes, so going back from the main screen does not
 * return here.
 */
package quadetia.shibie;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);//跳转到主界面
        finish();
    }
}
