/*
 * Main menu: one entry forwards the grade it was started with to MyKBActivity, the other opens
 * NewHanZiActivity without extras.
 */
package com.garsavel.handwrite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends BaseActivity {
    String grade = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Null when the launching intent carries no grade; passed on unchanged.
        grade = getIntent().getStringExtra("grade");
    }

    public void moveBack(View view) {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kbtbtx:
                Intent intent = new Intent(this, MyKBActivity.class);
                intent.putExtra("grade", grade);
                startActivity(intent);
                break;
            case R.id.scb:
                startActivity(new Intent(this, NewHanZiActivity.class));
                break;
        }
    }
}
