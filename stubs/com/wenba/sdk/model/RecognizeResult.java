// Stand-in for the Wenba handwriting SDK's RecognizeResult: "success" or an error message, and the text.
package com.wenba.sdk.model;

public class RecognizeResult {
  public String message;
  public String recognizeResult;
}
