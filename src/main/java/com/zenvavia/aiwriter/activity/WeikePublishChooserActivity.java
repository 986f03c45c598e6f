/*
 * Presents two on/off switches, share and save, both initially on, and returns the chosen
 * combination to the caller. Confirm packs the two flags into one int extra, "result", with
 * RESULT_OK. Cancel finishes without a result, so the caller gets RESULT_CANCELED.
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

public class WeikePublishChooserActivity extends Activity{
    private TextView confirmButton, cancelButton;
    private ImageView shareSwitch, saveSwitch;
    /**
     * Both flags start true to match the "open" images set in onCreate. Each toggle must change
     * its flag and its image together.
     */
    private boolean shareOn = true, saveOn = true;
    int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weike_publish_chooser);

        shareSwitch = findViewById(R.id.isShareButton);
        shareSwitch.setImageResource(R.drawable.weike_switch_open);
        shareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the drawable in the same step, so the icon always
                // reflects the state that confirm will report.
                if (!shareOn) {
                    shareOn = true;
                    shareSwitch.setImageResource(R.drawable.weike_switch_open);
                } else {
                    shareOn = false;
                    shareSwitch.setImageResource(R.drawable.weike_switch_close);
                }
            }
        });

        saveSwitch = findViewById(R.id.isSaveButton);
        saveSwitch.setImageResource(R.drawable.weike_switch_open);
        saveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Encodes share as 1 and save as 2, then adds them: both off gives 0, share only
                // gives 1, save only gives 2, both on gives 3. For example, share off and save on
                // returns 2.
                if(shareOn == false && saveOn == false){
                    result = 0;
                }else if(shareOn == true && saveOn == false){
                    result = 1;
                }else if(shareOn == false && saveOn == true){
                    result = 2;
                }else {
                    result = 3;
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
                // No setResult call here, so the caller receives RESULT_CANCELED with no "result"
                // extra.
                finish();
            }
        });
    }
}
