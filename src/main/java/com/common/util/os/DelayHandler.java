package com.common.util.os;

/** The main-thread handler of com.common.os.handler under the name part of the callers use. */
public class DelayHandler extends com.common.os.handler.DelayHandler {
}
