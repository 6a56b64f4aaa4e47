// Stand-in for GDT's DownAPPConfirmPolicy: whether an app download asks first.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
