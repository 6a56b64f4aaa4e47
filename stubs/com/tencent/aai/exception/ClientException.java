// Stand-in for the Tencent ASR SDK's ClientException: a failure on the device.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
