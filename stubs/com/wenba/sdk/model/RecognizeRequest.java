// Stand-in for the Wenba handwriting SDK's RecognizeRequest: credentials, language and the point string.
package com.wenba.sdk.model;

public class RecognizeRequest {
  public String apiId;
  public String apiKey;
  public String language;
  public String points;
  public int timeout;
}
