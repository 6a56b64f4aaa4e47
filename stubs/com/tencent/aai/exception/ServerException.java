// Stand-in for the Tencent ASR SDK's ServerException: a failure of the service, which the stand-in
// never reports.
package com.tencent.aai.exception;

public class ServerException extends Exception {
}
