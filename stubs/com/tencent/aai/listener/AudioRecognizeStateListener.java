// Stand-in for the Tencent ASR SDK's AudioRecognizeStateListener: the app passes none.
package com.tencent.aai.listener;

public interface AudioRecognizeStateListener {
}
