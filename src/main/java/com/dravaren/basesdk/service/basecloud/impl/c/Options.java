package com.dravaren.basesdk.service.basecloud.impl.c;

public class Options {
}
