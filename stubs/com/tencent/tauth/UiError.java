// Stand-in for the QQ connect SDK: the error a failed QQ call reports (the sign-in stand-in never fails).
package com.tencent.tauth;

public class UiError {
}
