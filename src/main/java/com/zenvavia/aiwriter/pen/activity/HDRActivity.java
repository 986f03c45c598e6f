/*
 * Shows a note's pen strokes beside an editable box holding their handwriting recognition text,
 * and keeps that text in a local Room table and on the server. On start the note's cached strokes
 * are flushed. With none the screen closes; otherwise the text comes from fresh recognition, or
 * from the stored row, then a server fetch, then fresh recognition as the last fallback.
 * Recognition filters erased strokes through StrokeList, serializes the rest and calls the
 * recognizer SDK on a worker thread. The resultChanged flag decides whether back saves and uploads
 * the text, closing only once the upload answers.
 */
package com.zenvavia.aiwriter.pen.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeGetBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeUploadBean;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.RecognizeEntity;
import com.zenvavia.aiwriter.room.dao.RecognizeDao;
import com.zenvavia.aiwriter.user.logic.ApiKeyStore;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.util.ClipboardUtils;
import com.zenvavia.lib.pen.cache.NoteCache;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.model.PenDot;
import com.zenvavia.lib.pen.model.PenStroke;
import com.zenvavia.lib.pen.ui.view.StrokeView;
import com.tencent.stat.StatService;
import com.wenba.sdk.HandwritingRecognizer;
import com.wenba.sdk.model.RecognizeRequest;
import com.wenba.sdk.model.RecognizeResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HDRActivity extends BaseToolbarActivity {

  /**
   * Language sent to the recognizer. It starts as Chinese and changes only through the toolbar
   * menu; requestRecognition treats any value other than the two constants as Chinese.
   */
  public int language = LANG_CHINESE;
  public static int LANG_CHINESE = 2; // 中文
  public static int LANG_ENGLISH = 3; // 英文
  StrokeView strokeView;
  /**
   * Built with this activity during field initialization. It holds no strokes until
   * loadStrokesAndRecognize calls setStrokes, which must happen before getPointStr runs.
   */
  StrokeList strokeList = new StrokeList(this);
  EditText resultText;
  TextView copyButton;
  /**
   * Key of the note, read from the launching intent; an empty key closes the screen before
   * anything is loaded.
   */
  String noteId;
  RecognizeDao recognizeDao;
  /**
   * True when the box text should be saved: set by typing and by a fresh recognition result, and
   * cleared after a stored or fetched result is shown. onBackPressed saves and uploads only when
   * it is true.
   */
  boolean resultChanged = false;

  /**
   * Reads the note key and the need_recognize extra, which defaults to true, then starts the
   * stroke flush that picks the text source; the stroke view and copy button are set up after that
   * flush is started.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.hdr_main);
    super.onCreate(savedInstanceState);
    applyToolbarStyle();
    setStatusBarColor(R.color.color_00bad2);

    resultText = findViewById(R.id.hdr_result);
    noteId = getIntent().getStringExtra("arg_note_key");
    if (TextUtils.isEmpty(noteId)) {
      finish();
      return;
    }
    boolean needRecognize = getIntent().getBooleanExtra("need_recognize", true);

    recognizeDao = RoomAiWriterDatabase.getInstance(this).recognizeDao();

    // 初始化笔迹
    // createModel does not make the note current, so its return value is the model flushed below.
    NoteCache model = PenCacheManager.getInstance().createModel(noteId, null);
    if (model != null) {
      model.flush(new Function1<ArrayList<PenStroke>, Unit>() {
        @Override
        public Unit invoke(ArrayList<PenStroke> penStrokes) {
          if (penStrokes == null || penStrokes.size() < 1) {
            // 没有书写，不允许识别
            ToastHelper.showMidToast(HDRActivity.this,
                HDRActivity.this.getString(R.string.toast_replay_empty_stroke));
            finish();
            return null;
          }
          // loadStrokesAndRecognize flushes the same note again rather than reusing the penStrokes
          // passed here.
          if (needRecognize) {
            loadStrokesAndRecognize();
          } else {
            loadRecognitionResult();
          }
          // Attached on both paths, after any local text is shown, so that the user's edits are
          // saved and uploaded on back.
          // 添加文字结果改变监听
          resultText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Once attached, this also fires for programmatic setText calls, which is why
              // fetchRecognition clears the flag after setting its text.
              resultChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
          });
          return null;
        }
      });
    }

    // 获取原笔迹
    strokeView = findViewById(R.id.stroke_view);
    // Draws the note's strokes from the pen cache under the same key.
    strokeView.openCache(noteId);

    // 获取复制
    copyButton = findViewById(R.id.copybutton);
    copyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Copies whatever the box holds now, including edits not yet saved.
            String result = resultText.getText().toString();
            ClipboardUtils.copyText(result);
          }
        });

  }

  /**
   * Only when no local row exists is the server asked, and fetchRecognition itself falls back to
   * recognition on the device.
   */
  private void loadRecognitionResult() {
    // 加载本地手写识别结果
    RecognizeEntity recognizeEntity = recognizeDao.getRecognizeByNoteId(noteId);
    if (recognizeEntity != null) {
      // 本地有手写识别结果，则加载
      resultChanged = false;
      resultText.setText(recognizeEntity.getRecognizeResult());
    } else {
      // 重新获取手写识别结果
      fetchRecognition(this, noteId);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.menu_hdr_more, menu);
    // The first menu item shows the name of the language in use; invalidateOptionsMenu in
    // onOptionsItemSelected rebuilds it after a switch.
    String title =  getString(language == LANG_CHINESE ?
        R.string.toolbar_chinese : R.string.toolbar_english);
    menu.getItem(0).setTitle(title);

    MenuItem menuItem = menu.findItem(R.id.menu_more);
    // The colour span covers the whole title, from index 0 to its length.
    SpannableString spanString = new SpannableString(menuItem.getTitle());
    spanString.setSpan(new ForegroundColorSpan(
        getResources().getColor(R.color.clear_note_dialog_btn_text_color_left)), 0, spanString.length(), 0);
    menuItem.setTitle(spanString);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Flushes the note's strokes again, filters them into strokeList and starts recognition; a null
   * list stops here and leaves the text as it is.
   */
  private void loadStrokesAndRecognize() {
    NoteCache model = PenCacheManager.getInstance().createModel(noteId, null);
    if (model != null) {
      model.flush(new Function1<ArrayList<PenStroke>, Unit>() {
        @Override
        public Unit invoke(ArrayList<PenStroke> penStrokes) {
          if (penStrokes == null) {
            return null;
          }
          strokeList.setStrokes(penStrokes);
          recognizeStrokesAsync();
          return null;
        }
      });
    }
  }

  /**
   * Runs the SDK call on a new thread and returns at once. Only a result whose message equals
   * "success" reaches the box, through runOnUiThread; another message, a null result or an
   * exception is only logged.
   */
  private void recognizeStrokesAsync() {
    (new Thread(new Runnable() {
      public void run() {
        try {
          final RecognizeResult result = requestRecognition();
          if (result != null) {
            if ("success".equals(result.message)) {
              Log.d("HDRActivity", "SUCCESS_MESSAGE callBackToMeOutInfo.recognize_result = " + result.recognizeResult);
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // A fresh result counts as a change, so that back saves and uploads it.
                  resultChanged = true;
                  resultText.setText(result.recognizeResult);
                }
              });
            } else {
              Log.d("HDRActivity", "SUCCESS_MESSAGE callBackToMeOutInfo.message = " + result.message);
            }
          } else {
            Log.d("HDRActivity", "ERROR_MESSAGE ERROR_MESSAGE = 识别错误");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    })).start();
  }

  /**
   * Uses the stored API id and key when both are non-empty, otherwise the built-in defaults.
   * Language 2 maps to "chi", 3 to "eng", anything else to "chi". It returns the recognizer's
   * answer directly, so recognizeStrokesAsync calls it off the UI thread.
   */
  public RecognizeResult requestRecognition() {
    RecognizeRequest request = new RecognizeRequest();
    RecognizeApiKeyBean apiKeyBean = ApiKeyStore.loadApiKey(AIWriteApplication.Companion.getInstance());
    if (apiKeyBean != null && !TextUtils.isEmpty(apiKeyBean.getApiId()) && !TextUtils.isEmpty(apiKeyBean.getApiKey())) {
      request.apiId = apiKeyBean.getApiId();
      request.apiKey = apiKeyBean.getApiKey();
    } else {
      // 默认的Key
      request.apiId = "YOUR_API_ID";
      request.apiKey = "YOUR_API_KEY";
    }

    if (LANG_CHINESE == language) {
      request.language = "chi";
    } else if (LANG_ENGLISH == language) {
      request.language = "eng";
    } else {
      request.language = "chi";
    }
    request.points = strokeList.getPointStr();
    request.timeout = 10000;
    return HandwritingRecognizer.recognize(request);
  }

  /**
   * menu_more only opens its submenu and returns true. Any other item, the two language items
   * included, sets the language when it matches, rebuilds the menu and reruns recognition, whose
   * result replaces the box text.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_more) {
      return true;
    } else if (id == R.id.toolbar_chinese) {
      language = LANG_CHINESE;
    } else if (id == R.id.toolbar_english) {
      language = LANG_ENGLISH;
    }

    invalidateOptionsMenu();
    loadStrokesAndRecognize();

    return super.onOptionsItemSelected(item);
  }

  /**
   * Unchanged text goes straight back. Otherwise the note's row is created or updated with the
   * language as its number (Chinese gives "2"), the current time in milliseconds and needUpload
   * true, and the screen stays open until an upload callback finishes it.
   */
  @Override
  public void onBackPressed() {
    if (resultChanged) {
      // 识别结果有过改变，需要提交
      RecognizeEntity recognizeEntity = recognizeDao.getRecognizeByNoteId(noteId);

      if (recognizeEntity == null) {
        recognizeEntity = new RecognizeEntity();
        recognizeEntity.setNoteId(noteId);
        recognizeEntity.setLanguage(String.valueOf(language));
        recognizeEntity.setModifyTime(System.currentTimeMillis());
        recognizeEntity.setNeedUpload(true);
        recognizeEntity.setRecognizeResult(resultText.getText().toString());
        // 更新本地，及时同步
        recognizeDao.insert(recognizeEntity);
      } else {
        recognizeEntity.setLanguage(String.valueOf(language));
        recognizeEntity.setModifyTime(System.currentTimeMillis());
        recognizeEntity.setNeedUpload(true);
        recognizeEntity.setRecognizeResult(resultText.getText().toString());
        // 更新本地，及时同步
        recognizeDao.update(recognizeEntity);
      }
      //上传此次识别记录
      uploadRecognition(this, recognizeEntity);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Sends the row through the API service on the schedulers from RxSchedulers; both the success
   * handler and the error-code handler call finish.
   */
  private void uploadRecognition(final Context context, RecognizeEntity recognizeEntity) {

    HashMap<String, String> params = buildUploadParams(recognizeEntity);
    io.reactivex.Observable recognizeUpload =
        RetrofitFactory.getApiService().postRecognize(params);

    BaseObserver<RecognizeUploadBean> observer = new BaseObserver<RecognizeUploadBean>(context) {

      @Override
      protected void handleResult(RecognizeUploadBean recognizeUploadBean) {
        Log.d("HDRActivity", "recognizeUpload onHandleSuccess RecognizeUploadBean = " + recognizeUploadBean);
        finish();
      }

      @Override
      protected void handleErrorCode(int errorCode) {
        super.handleErrorCode(errorCode);
        Log.d("HDRActivity", "recognizeUpload onHandleError code = " + errorCode);
        finish();
      }
    };
    recognizeUpload.compose(RxSchedulers.applySchedulers())
        .subscribe(observer);
  }

  /**
   * Credentials come from UserStore; uploadTime is the row's modify time in decimal and recgData
   * its text.
   */
  private HashMap<String, String> buildUploadParams(RecognizeEntity recognizeEntity) {

    HashMap<String, String> params = new HashMap<>();
    params.put("uId", UserStore.INSTANCE.getUid());
    params.put("accessToken", UserStore.INSTANCE.getAccessToken());
    params.put("language", recognizeEntity.getLanguage());
    params.put("noteId", recognizeEntity.getNoteId());
    params.put("uploadTime", recognizeEntity.getModifyTime().toString());
    params.put("recgData", recognizeEntity.getRecognizeResult());
    return params;
  }

  /**
   * Records an OCRManualTrigger event, then asks the server for this note's result. Text in the
   * reply is stored locally with needUpload false and shown; a null reply, empty text or an error
   * code falls back to recognition on the device.
   */
  private void fetchRecognition(final Context context, final String noteId) {
    StatService.trackCustomKVEvent(null, "OCRManualTrigger", null);
    HashMap<String, String> params = buildFetchParams(noteId);
    io.reactivex.Observable recognizeGet =
        RetrofitFactory.getApiService().getRecognize(params);

    BaseObserver<RecognizeGetBean> observer = new BaseObserver<RecognizeGetBean>(context) {

      @Override
      protected void handleResult(RecognizeGetBean recognizeGetBean) {
        Log.d("HDRActivity", "recognizeGet onHandleSuccess RecognizeUploadBean = " + recognizeGetBean);
        if (recognizeGetBean == null || TextUtils.isEmpty(recognizeGetBean.getRecgData())) {
          // 返回的数据不完整
          loadStrokesAndRecognize();
          return;
        }
        RecognizeEntity recognizeEntity = recognizeDao.getRecognizeByNoteId(noteId);
        if (recognizeEntity == null) {
          recognizeEntity = new RecognizeEntity();
          recognizeEntity.setNoteId(noteId);
          recognizeEntity.setLanguage(recognizeGetBean.getLanguage());
          recognizeEntity.setModifyTime(Long.valueOf(recognizeGetBean.getRecgTime()));
          recognizeEntity.setNeedUpload(false);
          recognizeEntity.setRecognizeResult(recognizeGetBean.getRecgData());
          // 更新本地
          recognizeDao.insert(recognizeEntity);
        } else {
          recognizeEntity.setLanguage(recognizeGetBean.getLanguage());
          recognizeEntity.setModifyTime(Long.valueOf(recognizeGetBean.getRecgTime()));
          recognizeEntity.setNeedUpload(false);
          recognizeEntity.setRecognizeResult(recognizeGetBean.getRecgData());
          // 更新本地
          recognizeDao.update(recognizeEntity);
        }

        // The flag is cleared after setText, so that the watcher firing for this call does not
        // make back upload the server's own text again.
        resultText.setText(recognizeGetBean.getRecgData());
        resultChanged = false;
      }

      @Override
      protected void handleErrorCode(int errorCode) {
        super.handleErrorCode(errorCode);
        Log.d("HDRActivity", "recognizeGet onHandleError code = " + errorCode);
        loadStrokesAndRecognize();
      }
    };
    recognizeGet.compose(RxSchedulers.applySchedulers())
        .subscribe(observer);
  }

  /**
   * Same credentials as an upload, plus the note id; localRecgTime is sent empty.
   */
  private HashMap<String, String> buildFetchParams(String noteId) {

    HashMap<String, String> params = new HashMap<>();
    params.put("uId", UserStore.INSTANCE.getUid());
    params.put("accessToken", UserStore.INSTANCE.getAccessToken());
    params.put("noteId", noteId);
    params.put("localRecgTime", "");
    return params;
  }

  /**
   * Holds the strokes left after filterStrokes. Being an inner class, it reads the screen density
   * through the enclosing activity's window manager.
   */
  public class StrokeList implements Serializable {

    private Context mContext;
    /**
     * Null until setStrokes runs; afterwards it holds only the ink strokes that filtering kept.
     */
    private ArrayList<PenStroke> strokes;

    public StrokeList(Context context) {
      mContext = context;
    }

    public ArrayList<PenStroke> getStrokes() {
      return strokes;
    }

    /**
     * Each dot becomes "x*100 y*100", dots are joined by commas and strokes by semicolons, and
     * null strokes are skipped. Dots (1,2),(3,4) then (5,6) give "100 200,300 400;500 600": each
     * stroke's trailing comma is swapped for a semicolon and the final semicolon dropped.
     */
    public String getPointStr() {
      StringBuffer pointStr = new StringBuffer();
      for (int i = 0; i < strokes.size(); i++) {
        PenStroke stroke = strokes.get(i);
        if (stroke != null) {
          List<PenDot> list = stroke.getList();
          for (int j = 0; j < list.size(); j++) {
            pointStr.append((list.get(j).getX() * 100));
            pointStr.append(" ");
            pointStr.append((list.get(j).getY() * 100));
            pointStr.append(",");
          }
          // Tests the whole buffer rather than this stroke: a dotless stroke after earlier ones
          // deletes the previous semicolon and appends it again, leaving the text unchanged.
          if (pointStr.length() > 0) {
            pointStr.deleteCharAt(pointStr.length() - 1);
            pointStr.append(";");
          }
        }
      }
      if (pointStr.length() > 0) {
        pointStr.deleteCharAt(pointStr.length() - 1);
      }
      return pointStr.toString();
    }

    /**
     * Stores the new list that filterStrokes builds, not the list passed in.
     */
    public void setStrokes(ArrayList<PenStroke> strokes) {
      this.strokes = filterStrokes(strokes);
    }

    // 去掉与动作为1的笔画上的点距离在笔迹半径内的其他笔画
    private ArrayList<PenStroke> filterStrokes(ArrayList<PenStroke> strokes) {
      // Separates eraser strokes from ink strokes and returns only ink ones. Each eraser dot
      // removes every ink stroke on the same page that has any dot within that dot's radius, so
      // one touch drops the whole stroke. The input list itself is only read.
      ArrayList<PenStroke> eraserStrokes = new ArrayList<PenStroke>();
      ArrayList<PenStroke> inkStrokes = new ArrayList<PenStroke>();
      for (PenStroke stroke : strokes) {
        if (stroke.getAction() == PenStroke.ACTION_ERASER) {
          eraserStrokes.add(stroke);
        } else {
          inkStrokes.add(stroke);
        }
      }
      for (PenStroke stroke : eraserStrokes) {
        List<PenDot> dots = stroke.getList();
        for (PenDot dot : dots) {
          // Half the dot's F value scaled by density: F 4 at density 2 gives 4, so an ink dot 2
          // across and 3 down lies sqrt(13) ≈ 3.6 away and its stroke is removed.
          float radius = (dot.getF() * getScreenDensity() / 2f);
          // i advances only when the stroke at i stays, because a removal shifts the next stroke
          // into slot i.
          for (int i = 0; i < inkStrokes.size(); ) {
            boolean remove = false;
            PenStroke strokeChild = inkStrokes.get(i);
            if (stroke.getPage() != strokeChild.getPage()) {
              i++;
              continue;
            }
            List<PenDot> dotsChild = strokeChild.getList();
            for (PenDot dotChild : dotsChild) {
              if (strokeChild.getList().size() > 0) {
                double squaredDistance = getSquaredDistance(dot, dotChild);
                if (Math.sqrt(squaredDistance) <= radius) {
                  // 去掉
                  remove = true;
                  break;
                }
              }
            }
            if (remove) {
              inkStrokes.remove(strokeChild);
            } else {
              i++;
            }
          }
        }
      }
      return inkStrokes;
    }

    /**
     * Integer squared distance; points 2 apart in x and 3 in y give 4 + 9 = 13.
     */
    private int getSquaredDistance(PenDot dot1, PenDot dot2) {
      return (dot1.getX() - dot2.getX()) * (dot1.getX() - dot2.getX()) + (dot1.getY() - dot2.getY())
          * (dot1.getY() - dot2.getY());
    }

    /**
     * @return 屏幕密度
     */
    private float getScreenDensity() {
      // Called once per eraser dot in filterStrokes, so the metrics are read again on each call.
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      return dm.density;
    }
  }

}
