// Stand-in for the QQ sign-in library's result listener (com.tencent.tauth): called by
// Tencent.onActivityResultData with the sign-in result.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
