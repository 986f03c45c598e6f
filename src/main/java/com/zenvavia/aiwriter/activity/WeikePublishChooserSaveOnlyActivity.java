/*
 * Variant of the publish chooser with only a save switch. Confirm returns RESULT_OK with an int
 * "result" of 0 when save is off and 2 when it is on, the same values the two-switch chooser uses
 * for "neither" and "save only". A caller can therefore handle both screens with one switch on
 * that value.
 */
package com.zenvavia.aiwriter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;

public class WeikePublishChooserSaveOnlyActivity extends Activity{
    private TextView confirmButton, cancelButton;
    private ImageView saveSwitch;
    /**
     * Starts true to match the "open" image set in onCreate.
     */
    private boolean saveOn = true;
    int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weike_publish_chooser_saveonly);

        saveSwitch = findViewById(R.id.isSaveButton);
        saveSwitch.setImageResource(R.drawable.weike_switch_open);
        saveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the drawable change together, so the icon shows what confirm will
                // return.
                if (!saveOn) {
                    saveOn = true;
                    saveSwitch.setImageResource(R.drawable.weike_switch_open);
                } else {
                    saveOn = false;
                    saveSwitch.setImageResource(R.drawable.weike_switch_close);
                }
            }
        });

        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(!saveOn){
                    result = 0;
                }else {
                    // The value 2 matches "save only" in the two-switch chooser. Share is never
                    // reported from this screen.
                    result = 2;
                }
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
    }
}
