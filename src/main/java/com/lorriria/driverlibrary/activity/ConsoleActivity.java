/*
 * Shows the text collected in ConsoleLogUtil.stringBuffer in a scrollable TextView and redraws it
 * once a second while the screen is alive. Callers start it with open. onCreate binds the view,
 * shows the buffer and posts the first message to mHandler, whose callback redraws the view and
 * re-posts itself. The clear button empties the shared buffer itself, not a copy, and the view
 * catches up at the next tick. onDestroy drops pending message 1 so the loop stops.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvevik.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;

public class ConsoleActivity extends Activity {

    public static final String CONSOLE_TYPE="type";
    TextView console_tv;
    /**
     * Starts the console from any Context, carrying the int type in the intent under the
     * CONSOLE_TYPE key.
     */
    public static void open(Context context, int consoleType){
        Intent intent = new Intent();
        intent.setClass(context, ConsoleActivity.class);
        intent.putExtra(CONSOLE_TYPE,consoleType);
        context.startActivity(intent);
    }
    public ConsoleActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra(CONSOLE_TYPE, 1);
        setContentView(R.layout.activity_console);
        console_tv = findViewById(R.id.console_tv);
        // Lets the TextView scroll its own text once the log grows past the view's height.
        console_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        console_tv.setText(ConsoleLogUtil.stringBuffer);
        // Redraws the shared log buffer once a second; the handler re-arms itself until the
        // activity is destroyed.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting from 0 to length empties the static buffer in place, so every other
                // holder of ConsoleLogUtil.stringBuffer sees it cleared too.
                ConsoleLogUtil.stringBuffer.delete(0,ConsoleLogUtil.stringBuffer.length());
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            console_tv.setText(ConsoleLogUtil.stringBuffer);
            // Re-posting here is what keeps the loop alive; onDestroy removes message 1.
            mHandler.sendEmptyMessageDelayed(1, 1000);
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(1);
        super.onDestroy();
    }
}
