/*
 * Shows the activity_xieyi2 layout as a plain screen whose only button, btxieyiok, finishes the
 * activity and returns to the screen that opened it; no state is read or written.
 */
package quadetia.shibie;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class XieyiActivity2 extends AppCompatActivity {

    Button btxieyiok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi2);
        btxieyiok = findViewById(R.id.btxieyiok);
        btxieyiok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
