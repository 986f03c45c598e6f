/*
 * Shows a single-choice list of the strings passed in the "subjectStringlist" extra. It returns
 * the tapped string as the "result" extra with RESULT_OK and finishes immediately. The caller must
 * supply that extra, since the list is read without a fallback.
 */
package com.zenvavia.aiwriter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;

import java.util.ArrayList;
import java.util.List;

public class WeikeSubjectSelect extends BaseToolbarActivity {
    List<String> subjectList = new ArrayList<>();
    private String[] subjectArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_subject_select_layout);
        super.onCreate(savedInstanceState);
        applyToolbarStyle();

        Intent i = getIntent();
        subjectList = i.getStringArrayListExtra("subjectStringlist");
        // Copies the list into an array so the click handler can index it by the adapter position.
        subjectArray = subjectList.toArray(new String[subjectList.size()]);
        // Each row uses the grade_select_item layout, with the string bound to its text1 view.
        ArrayAdapter arrayAdapter = new ArrayAdapter(WeikeSubjectSelect.this, R.layout.grade_select_item, R.id.text1, subjectArray);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reveals the marker on the tapped row just before the screen closes.
                view.findViewById(R.id.Textviewage).setVisibility(View.VISIBLE);
                //返回数据
                Intent intent = new Intent();
                // The position indexes the same array the adapter displays, so the returned string
                // is exactly the row that was tapped.
                intent.putExtra("result", subjectArray[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
