/*
 * Lists the screens the SDK dialog can show. The overloads taking AnimationEnum choose the
 * transition, and the Boolean arguments mark whether a flow starts from the bind screen.
 */
package com.xd.sdklib.helper;

/**
 * The screens the SDK dialog can show.
 */
public interface XDViewIF {
    void showLogin();

    void showLogin(AnimationEnum anim);

    void showBind(boolean showBack);

    void showBind(AnimationEnum anim, boolean showBack);

    void showRegister(Boolean isFromBindView);

    void showQQLogin(Boolean isFromBindView);

    void showVCLogin(Boolean isFromBindView);

    void showUserCenter();

    void showUserCenter(AnimationEnum anim);
}
