/*
 * Shows the grade names passed in the gradeStringlist extra as a tappable list. A tap returns the
 * chosen name as the result extra with RESULT_OK and closes the screen.
 */
package com.zenvavia.aiwriter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;

import java.util.ArrayList;
import java.util.List;

public class WeikeGradeSelect extends BaseToolbarActivity {
    private String gradeArray[];
    List<String> gradeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_grade_select_layout);

        super.onCreate(savedInstanceState);

        applyToolbarStyle();

        // The caller must supply gradeStringlist, because the list is converted to an array right
        // away.
        gradeList = getIntent().getStringArrayListExtra("gradeStringlist");

        // The array keeps the list order, so the click position indexes the same name the adapter
        // drew in that row.
        gradeArray = gradeList.toArray(new String[gradeList.size()]);
        //创建数组适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.grade_select_item, R.id.text1, gradeArray);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the row's check image on the tapped item just before the screen closes.
                ImageView imageView = view.findViewById(R.id.Textviewage);
                imageView.setVisibility(View.VISIBLE);

                Intent intent=new Intent();
                // The chosen grade text is returned under the result key for the caller's
                // onActivityResult.
                intent.putExtra("result", gradeArray[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
