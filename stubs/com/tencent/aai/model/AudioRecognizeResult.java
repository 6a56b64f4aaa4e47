// Stand-in for the Tencent ASR SDK's AudioRecognizeResult: a partial result, which the stand-in
// never reports (it answers once, with onSuccess).
package com.tencent.aai.model;

public class AudioRecognizeResult {
}
