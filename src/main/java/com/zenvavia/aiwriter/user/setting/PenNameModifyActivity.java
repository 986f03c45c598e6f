/*
 * Lets the user rename the connected pen. The text field is prefilled from the PenInfo held by
 * PenManager. When the user navigates back, any non-empty text is written into that PenInfo and
 * saved to the Room pen table, keyed by the pen's MAC address. SettingActivity re-reads the
 * PenInfo name in its onResume, which is how the new name reaches that screen.
 */
package com.zenvavia.aiwriter.user.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.PenEntity;
import com.zenvavia.aiwriter.widget.ClearEditText;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.model.PenInfo;

public class PenNameModifyActivity extends BaseToolbarActivity {

    ClearEditText penNameEdit;
    PenInfo penInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pen_name_modify);
        super.onCreate(savedInstanceState);

        applyToolbarStyle();
        setStatusBarColor(R.color.color_00bad2);

        penInfo = PenManager.Companion.getInstance().getPenInfo();
        penNameEdit = findViewById(R.id.edit_pen_name);
        penNameEdit.setText(penInfo.getName());

        penNameEdit.setPhoneInput(false);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the screen, but the rest of this method still runs
        // in the same call, so the name is saved as the screen closes.
        super.onBackPressed();
        String penName = penNameEdit.getText().toString();

        // An empty field leaves both the in-memory name and the stored row unchanged.
        if (TextUtils.isEmpty(penName)) {
            return;
        }
        penInfo.setName(penName);

        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(PenNameModifyActivity.this);

        // The MAC address is the lookup key, and for a new row it also becomes the penId, so a
        // later rename of the same pen finds this row and takes the update branch.
        PenEntity penEntity = db.penDao().getPenByMacAddress(penInfo.getMacAddress());
        if (penEntity == null) {
            penEntity = new PenEntity();
            penEntity.setPenId(penInfo.getMacAddress());
            penEntity.setMacAddress(penInfo.getMacAddress());
            penEntity.setName(penName);
            db.penDao().insert(penEntity);
        } else {
            penEntity.setName(penName);
            db.penDao().update(penEntity);
        }
    }
}
