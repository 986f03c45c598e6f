/*
 * Searches courses by keyword: the input field calls the view model's search on the soft
 * keyboard's Go action or a hardware Enter press. The view model's LiveData list is observed and
 * copied into the list the adapter shows; a null or empty result shows the empty view and hides
 * the list. onCreate finds the views, registers the observer, binds the listeners, schedules the
 * keyboard to appear after 300 ms and creates the adapter last; LiveData delivers values only once
 * the activity is started, which is after the adapter exists. The cancel menu item hides the
 * keyboard and finishes.
 */
package com.zenvavia.aiwriter.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.adapter.WeikeClassListAdapter;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.viewmodel.WeikeSearchListViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 搜索
public class SearchActivity extends BaseToolbarActivity {

	/**
	 * initViews hides searchTitle and shows searchInput, so the search area works as an editable
	 * field here.
	 */
	TextView searchTitle;
	EditText searchInput;
	/**
	 * Visible only while the input holds non-blank text; a click empties the input.
	 */
	ImageView clearButton;
	/**
	 * Shown when a search returns nothing; hidden again whenever the input becomes blank.
	 */
	View emptyView;
	private WeikeSearchListViewModel viewModel;
	private WeikeClassListAdapter resultAdapter;
	/**
	 * showResults clears and refills this same list rather than assigning a new one, then calls
	 * resultAdapter.notifyDataSetChanged().
	 */
	List<WeikeEntity> results = new ArrayList<>();
	private RecyclerView resultList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		// The back arrow is removed, leaving the cancel menu item as the way out.
		toolbar.setNavigationIcon(null);
		initViews();
		viewModel = ViewModelProviders.of(this).get(WeikeSearchListViewModel.class);
		viewModel.getWeikeList().observe(this, (weikes) -> {
			showResults(weikes);
		});
		bindListeners();
		toggleKeyboard(searchInput, true);
		setupAdapter();
	}

	private void showResults(List<WeikeEntity> weikes) {
		Log.i("SearchActivity", "weikes = " + weikes);
		// Example: null gives the empty view and an emptied list; a list of three shows the list
		// with those three rows.
		if (weikes == null || weikes.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}
		results.clear();
		if (weikes != null) {
			results.addAll(weikes);
		}
		resultAdapter.notifyDataSetChanged();
	}

	// 搜索结果列表的适配器
	private void setupAdapter() {
		resultAdapter = new WeikeClassListAdapter(this, results);
		resultList.setAdapter(resultAdapter);
	}

	// 查找ID
	private void initViews() {

		searchTitle = findViewById(R.id.tv_search);
		searchInput = findViewById(R.id.edt_search);

		searchTitle.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);

		clearButton = findViewById(R.id.btn_clear);
		emptyView = findViewById(R.id.empty_view);
		resultList = findViewById(R.id.list_search_result);
	}

	private void bindListeners() {
		// 软键盘动作键触发搜索
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action searches and is consumed; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					performSearch();
					return true;
				}
				return false;
			}
		});

		// 监听键盘的输入事件 硬件键盘
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 当按键按下时，并且是确定键
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					performSearch();
					return true;
				}
				return false;
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides the clear button and the
				// empty view.
				searchInput.setText("");
			}
		});

		//监听输入框里面的内容变化
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Whitespace-only text counts as empty; the results already shown are left in
				// place.
				if (TextUtils.isEmpty(editable.toString().trim())) {// 输入内容为空
					emptyView.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void performSearch() {
		String keyword = searchInput.getText().toString().trim();
		// A blank keyword does nothing: no keyboard hiding and no search call.
		if (!TextUtils.isEmpty(keyword)) {
			hideKeyboard();
			viewModel.search(keyword);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * The TimerTask runs on the Timer's own thread 300 ms later; true shows the keyboard with
	 * SHOW_FORCED, false hides it from the field's window.
	 */
	private void toggleKeyboard(EditText editText, Boolean show) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (show) {
					keyboard.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				} else {
					keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		}, 300);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_activity, menu);

		// change the text color of the cancel menu item
		MenuItem cancel = menu.findItem(R.id.menu_cancel);
		SpannableString spanString = new SpannableString(cancel.getTitle());
		// The span covers the whole title, from 0 to its length, recolouring the cancel item's
		// text.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clear_note_dialog_btn_text_color_left)), 0, spanString.length(), 0);
		cancel.setTitle(spanString);

		return super.onCreateOptionsMenu(menu);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_cancel) {
			hideKeyboard();
			finish();
		}
		// The cancel item still falls through to the superclass handling after finishing.
		return super.onOptionsItemSelected(item);
	}
}
