/*
 * Two constants only, one for each way a screen changes.
 */
package com.xd.sdklib.helper;

/**
 * Direction of a screen change in the SDK dialog: PUSH slides in from the right, POP from the left.
 */
public enum AnimationEnum {
    PUSH, POP
}
