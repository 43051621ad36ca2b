/*
 * Screen that AlarmReceiver's notification opens: it shows the alarm's title, contents and info
 * extras.
 */
package kr.mimevan;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        ((TextView) findViewById(R.id.alarm_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.alarm_contents)).setText(getIntent().getStringExtra("contents"));
        ((TextView) findViewById(R.id.alarm_info)).setText(getIntent().getStringExtra("info"));
    }
}
