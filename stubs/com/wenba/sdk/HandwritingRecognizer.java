// Stand-in for the Wenba handwriting SDK: it RECOGNISES NOTHING. Its answer is computed from the request
// (the number of strokes and points it was given, in the language asked for), so runs can check what was sent.
package com.wenba.sdk;

import com.wenba.sdk.model.RecognizeRequest;
import com.wenba.sdk.model.RecognizeResult;

public final class HandwritingRecognizer {
  private HandwritingRecognizer() {
  }

  /** Synchronous like the SDK call: strokes are separated by ";", points by ",", coordinates by " ". */
  public static RecognizeResult recognize(RecognizeRequest request) {
    RecognizeResult result = new RecognizeResult();
    // Only missing or empty credentials fail here; any non-empty id and key pass, where the
    // service checks them.
    if (request == null || isEmpty(request.apiId) || isEmpty(request.apiKey)) {
      result.message = "invalid api key";
      return result;
    }
    String points = request.points == null ? "" : request.points.trim();
    int strokes = 0;
    int dots = 0;
    if (!points.isEmpty()) {
      for (String stroke : points.split(";")) {
        if (stroke.trim().isEmpty()) {
          continue;
        }
        strokes++;
        dots += stroke.split(",").length;
      }
    }
    result.message = "success";
    if ("eng".equals(request.language)) {
      result.recognizeResult = strokes + " strokes, " + dots + " points";
    } else {
      result.recognizeResult = strokes + "笔，" + dots + "点";
    }
    return result;
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
